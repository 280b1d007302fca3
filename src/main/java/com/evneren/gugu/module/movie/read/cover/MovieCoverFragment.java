/*
 * Hosts the movie cover screen. It picks a presenter by the mode stored in its arguments, forwards
 * back, enter, skip and video-completion events to that presenter, and draws what the presenter
 * asks for through the CoverPreviewView methods. The cover itself is drawn by a MovieCoverScreen
 * created in onCreate and disposed in onDestroy. A texture-view video player overlays the cover
 * only for a serial whose video has not been offered before. Most view updates are posted to the
 * main thread and bound to the lifecycle, so the presenter may call them from a worker thread, and
 * calls that arrive after teardown are dropped.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.event.SerialPayedEvent;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.local.db.MovieSerialVideoDao;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieSerialHistory;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.creation_pay.CreationPayDialog;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MovieCoverFragment extends MvpFragment<MovieCoverPresenter> implements MovieCoverPresenter.CoverPreviewView {
    /**
     * These values go into the extra_mode argument and choose the presenter in createPresenter;
     * any other value is handled as single-cover mode.
     */
    public static final int MODE_PREVIEW              = 0;
    public static final int MODE_PLAY_MOVIE_SINGLE_COVER = 1;
    public static final int MODE_PLAY_MOVIE_SERIAL_COVER = 2;

    private TextView tvPreview;
    private MovieCoverScreen screen;

    private ConstraintLayout   clLoading;
    private SVGAImageView      svgaLoading;
    private ImageView          ivProgress;
    private ProgressDrawable   progressDrawable;
    private PLVideoTextureView mVideoTextureView;
    private View               mVideoLayout;
    private IMediaController   mediaController;

    private ReadProgressDialog readProgressDialog;

    /**
     * Uses preview mode; the style is stored only when non-null, so extra_sub_data is absent from
     * the arguments when no style is given.
     */
    public static MovieCoverFragment newPreviewMovieCoverFragment(MovieCoverJson movieCoverJson, MovieStyleDetail movieStyleDetail) {
        MovieCoverFragment fragment = new MovieCoverFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_PREVIEW);
        args.putSerializable("extra_data", movieCoverJson);
        if (movieStyleDetail != null) {
            args.putSerializable("extra_sub_data", movieStyleDetail);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the plain preview factory, plus the PreviewMovieModel under extra_model, which
     * requires that model to be Serializable.
     */
    public static MovieCoverFragment newPreviewMovieCoverWithSingleFragment(MovieCoverJson movieCoverJson, MovieStyleDetail movieStyleDetail, PreviewMovieModel movieData) {
        MovieCoverFragment fragment = new MovieCoverFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_PREVIEW);
        args.putSerializable("extra_data", movieCoverJson);
        if (movieStyleDetail != null) {
            args.putSerializable("extra_sub_data", movieStyleDetail);
        }
        args.putSerializable("extra_model", movieData);
        fragment.setArguments(args);
        return fragment;
    }

    public static MovieCoverFragment newPlayMovieSerialCoverFragment(String id) {
        MovieCoverFragment fragment = new MovieCoverFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_PLAY_MOVIE_SERIAL_COVER);
        args.putString("extra_serial_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the defaults of no open-serials entry and the author shown.
     */
    public static MovieCoverFragment newPlayMovieSingleCoverFragment(String movieId, boolean showSvgaLoading) {
        return newPlayMovieSingleCoverFragment(movieId, showSvgaLoading, false, true);
    }

    public static MovieCoverFragment newPlayMovieSingleCoverFragment(String movieId, boolean showSvgaLoading, boolean showSerials, boolean showAuthor) {
        MovieCoverFragment fragment = new MovieCoverFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_PLAY_MOVIE_SINGLE_COVER);
        args.putBoolean("extra_boolean", showSvgaLoading);
        args.putBoolean("extra_show_open_serials", showSerials);
        args.putBoolean("extra_show_author", showAuthor);
        args.putString("extra_id", movieId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    @NonNull
    @Override
    protected MovieCoverPresenter createPresenter() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing extra_mode falls back to single-cover mode, and the default label falling
            // through to that case sends unknown values there too.
            int mode = args.getInt("extra_mode", MODE_PLAY_MOVIE_SINGLE_COVER);
            switch (mode) {
                case MODE_PREVIEW:
                    return new PreviewMovieCoverPresenter(this);
                default:
                case MODE_PLAY_MOVIE_SINGLE_COVER:
                    return new PlayMovieSingleCoverPresenter(this);
                case MODE_PLAY_MOVIE_SERIAL_COVER:
                    return new PlayMovieSerialCoverPresenter(this);
            }
        }
        // Without arguments the screen cannot be set up, so this shows an error toast and leaves
        // the page. It still returns a presenter because the method is declared non-null.
        ToastUtils.show(R.string.gugu_data_init_error);
        MovieUtil.goBack(getActivity());
        return new PlayMovieSingleCoverPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen exists from onCreate onward, before the view is inflated, so a presenter call
        // that reaches screen can arrive before onViewCreated.
        screen = new MovieCoverScreen();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screen.setSysUIHeight(DisplayUtils.getStatusHeightPx());
        }
        MovieUtil.setScreen(getActivity(), screen);
        // Back on the screen goes to presenter.onBack and enter goes to onNext; both subscriptions
        // end with the fragment lifecycle.
        screen.subjectBack().compose(this.<InputEvent>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<InputEvent>() {
            @Override
            public void accept(InputEvent onBackButtonClick) {
                getPresenter().onBack();
            }
        });
        screen.subjectEnter().compose(this.<InputEvent>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<InputEvent>() {
            @Override
            public void accept(InputEvent onBackButtonClick) {
                getPresenter().onNext();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_cover, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clLoading = view.findViewById(R.id.cl_loading);
        svgaLoading = view.findViewById(R.id.svga_view);

        ivProgress = view.findViewById(R.id.iv_progress);
        progressDrawable = new ProgressDrawable();
        ivProgress.setImageDrawable(progressDrawable);
        tvPreview = view.findViewById(R.id.tv_preview_mode);

        mVideoLayout = view.findViewById(R.id.video_layout);
        mVideoLayout.setVisibility(View.GONE);
        mVideoTextureView = view.findViewById(R.id.video_texture_view);
        mVideoTextureView.setDisplayAspectRatio(1);
        // Looping is off so that playback actually completes, and the completion listener then
        // advances through onNext just like the skip button.
        mVideoTextureView.setLooping(false);
        mVideoTextureView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                getPresenter().onNext();
            }
        });

        // throttleFirst passes only the first tap in each one-second window, so a quick double tap
        // calls onNext once.
        RxView.clicks(view.findViewById(R.id.sdv_skip))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        AnalyticsUtil.trackEvent("oxqh3");
                        getPresenter().onNext();
                    }
                });

        mediaController = view.findViewById(R.id.media_controller);
        mVideoTextureView.setMediaController(mediaController);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen and the player are both released here, so neither keeps running after the
        // fragment is destroyed.
        screen.dispose();
        if (mVideoTextureView != null) {
            mVideoTextureView.stopPlayback();
        }
    }

    /**
     * Restarts only if the serial video layout is showing. Playback is paused in onPause and
     * resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mVideoTextureView != null && mVideoLayout.getVisibility() == View.VISIBLE) {
            mVideoTextureView.start();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The player may still be null if the fragment pauses before onViewCreated has run.
        if (mVideoTextureView != null) {
            mVideoTextureView.pause();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showCover(@Nullable MovieCoverJson movieJson, MovieStyleDetail style, int frameId) {
        onShowCover(movieJson, style, frameId);
    }

    @Override
    public void showCover(@Nullable final MovieSerial movieSerial, final MovieCoverJson movieJson, final MovieStyleDetail style, final int frameId) {
        // Only serial mode may play a video; in any other mode this overload returns without even
        // drawing the cover.
        if (getArguments() == null || getArguments().getInt("extra_mode", MODE_PLAY_MOVIE_SINGLE_COVER) != MODE_PLAY_MOVIE_SERIAL_COVER) {
            return;
        }
        // A stored history for this serial id means its video was already offered, so the plain
        // cover is shown instead.
        MovieSerialHistory movieSerialHistory = MovieSerialVideoDao.findById(getArguments().getString("extra_serial_id"));
        if (movieSerialHistory == null) {
            // On a first visit with a video URL, the history record is saved before playback
            // starts, so later visits show the cover even if this playback never finishes.
            if (movieSerial != null && !TextUtils.isEmpty(movieSerial.getVideoUrl())) {
                movieSerialHistory = new MovieSerialHistory();
                movieSerialHistory.serialId = getArguments().getString("extra_serial_id");
                movieSerialHistory.path = movieSerial.getVideoUrl();
                MovieSerialVideoDao.saveOrUpdate(movieSerialHistory);
                Observable.just(mVideoLayout)
                        .compose(this.<View>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View view) {
                        view.setVisibility(View.VISIBLE);

                        AVOptions options = new AVOptions();
                        options.setInteger("mediacodec", 2);
                        options.setInteger("accurate-seek", 1);
                        options.setInteger("log-level", 4);
                        // The URL is split on dots, and the text before the first dot with .m3u8
                        // appended is probed as a stream address; only URLs that contain a dot get
                        // a player set up.
                        final String[] split = movieSerial.getVideoUrl().split("\\.");
                        if (split.length > 1) {
                            // Play the m3u8 stream if it is reachable, otherwise the original video url
                            RepositoryProvider.providerDownload()
                                    .isUrlAccessible(QiniuUtil.fixQiniuNormalVideoUrl(split[0] + ".m3u8"))
                                    .onErrorReturnItem(false)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(MovieCoverFragment.this.<Boolean>bindToLifecycle())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean b) {
                                            AnalyticsUtil.trackEvent("oxqh2");
                                            // The prefer-format option differs between the stream
                                            // and the direct file and must be set before
                                            // setAVOptions and setVideoPath for the player to use
                                            // it.
                                            if (b) {
                                                options.setInteger("prefer-format", 1);
                                                mVideoTextureView.setAVOptions(options);
                                                mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(split[0] + ".m3u8"));
                                                mVideoTextureView.start();
                                            } else {
                                                options.setInteger("prefer-format", 2);
                                                mVideoTextureView.setAVOptions(options);
                                                mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(movieSerial.getVideoUrl()));
                                                mVideoTextureView.start();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogUtils.e(throwable);
                                        }
                                    });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
            } else {
                // For a serial without a video URL, the plain cover is shown.
                onShowCover(movieJson, style, frameId);
            }
        } else {
            onShowCover(movieJson, style, frameId);
        }
    }

    private void onShowCover(MovieCoverJson movieJson, MovieStyleDetail style, int frameId) {
        // Hiding and stopping the video layer is posted to the main thread, while the screen draw
        // below runs right away on the calling thread, so the draw can happen before the video is
        // hidden.
        Observable.just(mVideoLayout)
                .compose(this.<View>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) {
                view.setVisibility(View.GONE);
                mVideoTextureView.stopPlayback();
            }
        });
        if (screen != null) {
            screen.showCover(movieJson, style, frameId);
        }
    }

    @Override
    public void showCoverLoading(float progress) {
        // Posting lets the presenter report progress from a worker thread; each call makes the
        // overlay visible again and hands the value to the drawable.
        Observable.just(progress).compose(this.<Float>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Float>() {
            @Override
            public void accept(Float aFloat) {
                clLoading.setVisibility(View.VISIBLE);
                progressDrawable.setProgress(aFloat);
            }
        });
    }

    @Override
    public void dismissCoverLoading() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).compose(this.<Integer>bindToLifecycle()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer aBoolean) {
                clLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isCoverLoading() {
        // Reads visibility directly, so straight after showCoverLoading or dismissCoverLoading it
        // still reflects the state before those posted updates have run.
        return clLoading.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showReadProgress(int progress, ReadProgressDialog.OnReadProgressListener listener) {
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<MovieCoverFragment>bindToLifecycle())
                .subscribe(new Consumer<MovieCoverFragment>() {
                    @Override
                    public void accept(MovieCoverFragment movieCoverActivity) {
                        // Skipped when the fragment is detached from an activity. The dialog is
                        // created once and reused, and each call replaces its progress and
                        // listener before showing it.
                        if (getActivity() != null) {
                            if (readProgressDialog == null) {
                                readProgressDialog = new ReadProgressDialog(getActivity());
                            }
                            readProgressDialog.setProgress(progress);
                            readProgressDialog.setOnReadProgressListener(listener);
                            readProgressDialog.show();
                        }
                    }
                });
    }

    @Override
    public void showPreviewMode(boolean preview) {
        // The text view is null before onViewCreated, so an early call is ignored; unlike the
        // loading updates, this runs immediately on the calling thread.
        if (tvPreview != null) {
            tvPreview.setVisibility(preview?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void showCreationPayDialog(String lock_text, final String group_id) {
        // Dismissing the dialog leaves through onBack. Paying sets canNext on the presenter and
        // posts a SerialPayedEvent with the group id on the default EventBus for any other
        // subscribers.
        CreationPayDialog.setView(getChildFragmentManager(), lock_text, 22).setCallback(new CreationPayDialog.CreationPayCallback() {
            @Override
            public void onDismiss() {
                getPresenter().onBack();
            }

            @Override
            public void onPay() {
                getPresenter().setCanNext(true);
                SerialPayedEvent event = new SerialPayedEvent(
                        group_id);
                EventBus.getDefault().post(event);
            }

        });
    }
}
