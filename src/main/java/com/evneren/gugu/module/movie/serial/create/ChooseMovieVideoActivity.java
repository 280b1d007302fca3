/*
 * Lets the user pick a local video, checks and fixes it, and returns it as an activity result.
 * Callers start it with open and pass their onActivityResult arguments to handleChooseOnResult,
 * which maps the result onto an OnResultCallback. Local videos load into a VideoAdapter,
 * optionally after a cancel item. A tapped video must pass the checks in onItemClick and then
 * fixVideoInfo on an IO thread before it is returned, while the cancel item returns a marker that
 * becomes a null callback.
 */
package com.evneren.gugu.module.movie.serial.create;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.media.FixMovieVideoInfoUtil;
import com.evneren.gugu.module.school.discussion.choose.VideoAdapter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChooseMovieVideoActivity extends BaseActivity implements VideoAdapter.Listener {
    /**
     * Same string as EXTRA_VIDEO_INFO: the picked video is put under this key and read back under
     * EXTRA_VIDEO_INFO in handleChooseOnResult, so the two must stay equal.
     */
    private static final String PUT_VIDEO_INFO = "EXTRA_VIDEO_INFO";
    private static final String CANCEL_VIDEO = "CANCEL_VIDEO";
    private static final String EXTRA_VIDEO_INFO = "EXTRA_VIDEO_INFO";
    /**
     * Identifies this screen's result; handleChooseOnResult returns false for any other request
     * code so the caller can try other handlers.
     */
    private static final int REQUEST_CODE = 46410;

    public static void open(@NonNull ContextProxy contextProxy, Boolean hasVideo) {
        Intent intent = new Intent(contextProxy.getContext(), ChooseMovieVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_INFO, hasVideo);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    private Boolean hasVideoData() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_VIDEO_INFO, false);
    }

    /**
     * 处理与这个activity相关的 onActivityResult
     *
     * @return false - 办不了, true - 能办
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<LocalVideoInfo> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // Because resultCode is tested first, data is not touched on a cancelled result, where it
        // may be null. A picked video wins over the cancel marker if both are present.
        if (resultCode == RESULT_OK && data.hasExtra(EXTRA_VIDEO_INFO)) {
            callback.onResult((LocalVideoInfo) data.getParcelableExtra(EXTRA_VIDEO_INFO));
        } else if (resultCode == RESULT_OK && data.hasExtra(CANCEL_VIDEO)) {
            callback.onResult(null);
        }
        // Still true when neither extra is present, for example after back is pressed
        // (RESULT_CANCELED): the request is consumed but the callback is not called.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_movie_editor_choose_video);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final VideoAdapter adapter = new VideoAdapter(recyclerView, this);
        // Registers the renderer for Integer items, which is how the 0 added below shows as a
        // cancel entry.
        adapter.addRegister(new MovieVideoCancelRegister());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 2, 2));
        RepositoryProvider.providerSchoolRepository().getLocalVideos()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLoadingAndLife("", false))
                .subscribe(new Consumer<List<LocalVideoInfo>>() {
                    @Override
                    public void accept(List<LocalVideoInfo> localVideoInfos) {
                        // The Integer 0 goes in before the list so the cancel entry sits above the
                        // videos.
                        if (hasVideoData()) {
                            adapter.addData(0);
                        }
                        if (localVideoInfos != null && localVideoInfos.size() > 0) {
                            adapter.cancelEmpty();
                            adapter.addDataList(localVideoInfos);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The same empty state is used for an empty or null list and, below,
                            // for a load error.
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
    }

    @Override
    public void onItemClick(@NonNull LocalVideoInfo info) {
        // The extension check applies only when the name contains a dot: "clip.mov" splits to
        // [clip, mov] and is rejected, "clip" passes, and because the comparison is case-sensitive
        // "clip.MP4" is rejected too.
        if (!TextUtils.isEmpty(info.name)) {
            String[] str = info.name.split("\\.");
            if (str.length > 1 && !str[str.length - 1].equals("mp4")) {
                ToastUtils.show(R.string.toast_school_video_format_not_mp4);
                return;
            }
        }
        // Duration is compared in seconds: 3 and 300 themselves are accepted, 2 and 301 are not.
        if (info.duration < 3) {
            ToastUtils.show(R.string.toast_school_video_less_than_3_sec);
            return;
        }
        long max = 300; // 5min
        if (info.duration > max) {
            // max / 60 gives 5, the minute count shown in the message.
            ToastUtils.show(ResourcesUtils.getString(R.string.toast_school_video_choose_more_than_max_min, (int) (max / 60)));
            return;
        }

        // The first observeOn moves fixVideoInfo onto an IO thread, and the second brings the
        // result back to the main thread for setResult and finish. Binding to DESTROY disposes the
        // chain if the activity is destroyed, and doFinally still dismisses the dialog in that
        // case. On error the activity stays open so another video can be chosen.
        Observable.just(info).observeOn(Schedulers.io()).doOnNext(new Consumer<LocalVideoInfo>() {
            @Override
            public void accept(LocalVideoInfo info) {
                FixMovieVideoInfoUtil.fixVideoInfo(info);
            }
        }).compose(this.<LocalVideoInfo>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                if (!disposable.isDisposed()) {
                    showLoadingDialog(null, false, false);
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        }).subscribe(new Consumer<LocalVideoInfo>() {
            @Override
            public void accept(LocalVideoInfo info) {
                setResult(RESULT_OK, new Intent().putExtra(PUT_VIDEO_INFO, (Parcelable) info));
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogUtils.e(e);
                ToastUtils.show(ExceptionUtils.getDescription(e));
            }
        });
    }

    /**
     * Inner (non-static) so its holder can call the activity's setResult and finish.
     */
    class MovieVideoCancelRegister extends AbsSingleRecyclerRegister<Integer> {
        MovieVideoCancelRegister() {
            super(R.layout.movie_item_choose_video_cancel);
        }

        @Override
        public Class<? extends Integer> getDataClass() {
            return Integer.class;
        }

        @Override
        public BaseRecyclerHolder<Integer> onCreateHolder(View itemView, int viewType) {
            return new MovieVideoCancelHolder(itemView, viewType);
        }

        class MovieVideoCancelHolder extends BaseRecyclerHolder<Integer> {

            MovieVideoCancelHolder(View itemView, int viewType) {
                super(itemView, viewType);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // handleChooseOnResult only checks that CANCEL_VIDEO exists and then
                        // reports null; the 0 itself is never read.
                        setResult(RESULT_OK, new Intent().putExtra(CANCEL_VIDEO, 0));
                        finish();
                    }
                });
            }
        }
    }
}
