/*
 * Lets the user pick a local video for a movie scene, either a new scene or one passed in for
 * editing. When the view is created it starts a media scan of external storage, loads local videos
 * into the list and sets up the scene from the fragment arguments. A click checks format and
 * length, prepares the cover and storage paths off the main thread, uploads the cover, and stores
 * the result as the scene's single video action before handing the scene to the presenter and
 * leaving. A back press hands the scene to the presenter as it stands.
 */
package com.evneren.gugu.module.movie.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.MovieVideoData;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.module.school.discussion.choose.VideoAdapter;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MovieVideoChooseFragment extends BaseFragment implements VideoAdapter.Listener {
    /**
     * The mode and, in edit mode, the scene are kept in the arguments, which Android keeps when
     * the fragment is re-created.
     */
    private static final String ARG_MODE = "arg_mode";
    private static final String ARG_EDIT_DATA = "arg_edit_data";
    private static final int MODE_CREATE = 0;
    private static final int MODE_EDIT = 1;

    public static MovieVideoChooseFragment createScene() {
        MovieVideoChooseFragment fragment = new MovieVideoChooseFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_MODE, MODE_CREATE);
        fragment.setArguments(arg);
        return fragment;
    }

    public static MovieVideoChooseFragment editScene(@NonNull VideoScene scene) {
        MovieVideoChooseFragment fragment = new MovieVideoChooseFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_MODE, MODE_EDIT);
        arg.putSerializable(ARG_EDIT_DATA, scene);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * The scene being built or edited; it stays null when edit mode finds no scene in the
     * arguments, and then item clicks do nothing.
     */
    private VideoScene mVideoScene;

    @Nullable
    private VideoScene getEditVideoScene() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return (VideoScene) bundle.getSerializable(ARG_EDIT_DATA);
        }
        return null;
    }

    /**
     * Missing arguments or a missing key count as create mode.
     */
    private int getModeType() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getInt(ARG_MODE, MODE_CREATE);
        }
        return MODE_CREATE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_editor_choose_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final VideoAdapter adapter = new VideoAdapter(recyclerView, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 2, 2));
        // The scanner connects asynchronously; once connected it scans the external storage root
        // and disconnects when that scan completes. mMs is assigned before connect, so both
        // callbacks can reach it.
        mMs = new MediaScannerConnection(this.getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                mMs.scanFile(Environment.getExternalStorageDirectory().getAbsolutePath(), null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                mMs.disconnect();
            }
        });
        mMs.connect();
        // The list loads without waiting for the scan, and results are handled on the main thread,
        // where the adapter is changed.
        RepositoryProvider.providerSchoolRepository().getLocalVideos()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLoadingAndLife("", false))
                .subscribe(new Consumer<List<LocalVideoInfo>>() {
                    @Override
                    public void accept(List<LocalVideoInfo> localVideoInfos) {
                        // A null or empty result shows the empty state, as a load error does.
                        if (localVideoInfos != null && localVideoInfos.size() > 0) {
                            adapter.cancelEmpty();
                            adapter.addDataList(localVideoInfos);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setEmpty(2, 0, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        adapter.setEmpty(2, 0, 0);
                    }
                });

        // A mode other than create or edit leaves mVideoScene null.
        int type = getModeType();
        if (type == MODE_CREATE) {
            mVideoScene = new VideoScene();
        } else if (type == MODE_EDIT) {
            mVideoScene = getEditVideoScene();
        }
    }

    @Override
    public boolean onBackPress() {
        MoviePresenter presenter = MovieUtil.getMoviePresenter(this);
        if (presenter != null) {
            // The current scene is passed back on every back press, including one left as it was
            // by a failed pick.
            presenter.backVideoChoose(mVideoScene);
        }
        return super.onBackPress();
    }

    MediaScannerConnection mMs;

    /**
     * Checks run in order, extension then minimum and maximum duration; the first one that fails
     * shows a toast and stops the pick.
     */
    @Override
    public void onItemClick(@NonNull final LocalVideoInfo videoInfo) {
        if (mVideoScene == null) {
            return;
        }
        // Only the text after the last dot is compared, case sensitively: "clip.MOV" and
        // "clip.MP4" are rejected, while a name with no dot passes.
        if (!TextUtils.isEmpty(videoInfo.name)) {
            String[] strs = videoInfo.name.split("\\.");
            if (strs.length > 1 && !strs[strs.length - 1].equals("mp4")) {
                ToastUtils.show(R.string.toast_school_video_format_not_mp4);
                return;
            }
        }

        // Duration is compared as seconds, so 3 to 300 inclusive is accepted; 300 matches the 5
        // passed into the message.
        if (videoInfo.duration < 3) {
            ToastUtils.show(R.string.toast_school_video_less_than_3_sec);
            return;
        }

        if (videoInfo.duration > 300) {
            ToastUtils.show(ResourcesUtils.getString(R.string.toast_school_video_choose_more_than_max_min, 5));
            return;
        }
        // Created here so the success handler can clear and add without a null check.
        if (mVideoScene.actions == null) {
            mVideoScene.actions = new ArrayList<>();
        }
        // fixVideoInfo changes videoInfo in place, so the later steps read the paths and cover
        // file it set; the work is disposed when the view is destroyed.
        Observable.just(videoInfo)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<LocalVideoInfo>() {
                    @Override
                    public void accept(LocalVideoInfo videoInfo) {
                        FixMovieVideoInfoUtil.fixVideoInfo(videoInfo);
                    }
                })
                .compose(this.<LocalVideoInfo>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Subscription happens synchronously from the click, so the dialog is shown on
                    // the main thread before the io work starts.
                    @Override
                    public void accept(Disposable disposable) {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog(null, false, false);
                        }
                    }
                })
                .flatMap(new Function<LocalVideoInfo, ObservableSource<Pair<String, ImageSize>>>() {
                    // Only the cover file is uploaded in this chain; the returned pair carries the
                    // size of the uploaded image.
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(LocalVideoInfo videoInfo) {
                        return ImageUploadManager.upload(videoInfo.coverImageQiniuPath, videoInfo.coverImageFile);
                    }
                })
                .map(new Function<Pair<String, ImageSize>, MovieVideoData>() {
                    @Override
                    public MovieVideoData apply(Pair<String, ImageSize> pair) {
                        // Width and height come from the size returned by the cover upload, not
                        // from videoInfo.
                        MovieVideoData result = new MovieVideoData();
                        result.duration = videoInfo.duration;
                        result.img = videoInfo.coverImageQiniuPath;
                        result.url = videoInfo.videoQiniuPath;
                        result.width = pair.second.getWidth();
                        result.height = pair.second.getHeight();
                        result.localUrl = videoInfo.videoFile.getAbsolutePath();
                        return result;
                    }
                })
                .doFinally(new Action() {
                    // Runs on success, on error, and when the chain ends because the view was
                    // destroyed, so the dialog is dismissed in each case.
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<MovieVideoData>() {
                    @Override
                    public void accept(MovieVideoData res) {
                        VideoAction action = new VideoAction();
                        // Each pick gets a fresh random action id.
                        action.order = 0;
                        action.actionId = SecureUtil.getRandomInt();
                        action.name = "使用视频场景";
                        action.thumb = res.img;
                        action.res = res;
                        // Actions are cleared only once the upload succeeded, so a scene holds at
                        // most this one action, and a failed upload keeps the old one.
                        mVideoScene.actions.clear();
                        mVideoScene.actions.add(action);
                        // The presenter is told before going back; if there is none, the scene is
                        // still updated in place.
                        MoviePresenter presenter = MovieUtil.getMoviePresenter(MovieVideoChooseFragment.this);
                        if (presenter != null) {
                            presenter.doneCreateScene(mVideoScene);
                        }
                        MovieUtil.goBack(getActivity());
                    }
                }, new Consumer<Throwable>() {
                    // On failure the scene keeps its previous actions and the screen stays open
                    // for another pick.
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
}
