/*
 * Runs the movie reader screen. It owns a MoviePlayScreen and listens to its operate stream to
 * move the progress bar, start or stop inline video, swap buttons and show beginner guides. User
 * taps go to a presenter picked from the fragment arguments, either the preview or the read
 * presenter. That presenter calls back through the MoviePlayView methods to fill the bottom bar,
 * the expandable comment layer, the button images and the progress style. Auto-play is a user
 * choice kept in isAutoPlaying: many actions pause the screen, and setAutoPlay later reapplies the
 * choice. Reading time runs from onStart, is shifted across stopped periods, and is reported
 * through countWorkStayTime when the history event switches works or the fragment is destroyed.
 */
package com.evneren.gugu.module.movie.read.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.MovieReadStartGuide;
import com.evneren.gugu.common.widget.beginner.ReadMovieAutoPlayGuide;
import com.evneren.gugu.common.widget.beginner.ReadMovieCommentGuide;
import com.evneren.gugu.common.widget.beginner.ReadMovieSubscribeGuide;
import com.evneren.gugu.common.widget.beginner.SerialFollowUserGuide;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MovieMediaController;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.read.view.ImageViewerDialog;
import com.evneren.gugu.module.movie.read.view.LikeView;
import com.evneren.gugu.module.movie.read.view.MovieEggEntryView;
import com.evneren.gugu.module.movie.read.view.MovieReadFlexView;
import com.evneren.gugu.module.movie.read.view.ReadMovieBottomView;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.module.movie.views.PreviousSynopsisDialog;
import com.evneren.gugu.modules.home.event.ReadHistoryChangeEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoviePlayFragment extends MvpFragment<MoviePlayPresenter> implements MoviePlayPresenter.MoviePlayView {

    /**
     * Mode values stored under "extra_mode". createPresenter reads them to choose the presenter
     * class, and a missing key falls back to this read mode.
     */
    private static final int MODE_READ = 0;

    private static final int MODE_PREVIEW = 1;

    /**
     * Builds a preview fragment whose arguments hold only the mode, so createPresenter returns a
     * PreviewMoviePlayPresenter.
     */
    public static MoviePlayFragment newPreviewMoviePlayFragment() {
        MoviePlayFragment fragment = new MoviePlayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_mode", MODE_PREVIEW);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a read-mode fragment. The movie ID, the end flag (stored under
     * "extra_show_open_serials") and the show-author flag go into the arguments bundle next to the
     * mode.
     */
    public static MoviePlayFragment newReadMoviePlayFragment(String movieID,
                                                             boolean isMovieEnd,
                                                             boolean isShowAuthor) {
        MoviePlayFragment fragment = new MoviePlayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_mode", MODE_READ);
        bundle.putString("extra_id", movieID);
        bundle.putBoolean("extra_show_open_serials", isMovieEnd);
        bundle.putBoolean("extra_show_author", isShowAuthor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public String getPageName() {
        return "mjydy";
    }

    /**
     * Back is consumed while the comment layer is visible. Auto-play is restored and the layer and
     * bottom bar slide away; otherwise the default back handling runs.
     */
    @Override
    public boolean onBackPress() {
        if (clExpand != null && clExpand.getVisibility() == View.VISIBLE) {
            setAutoPlay();
            doHideBottomAnimation();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    /**
     * Without arguments the user sees an error toast and the activity is asked to go back. A read
     * presenter is still returned, because the method is declared non-null.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    protected MoviePlayPresenter createPresenter() {
        if (getArguments() != null) {
            int mode = getArguments().getInt("extra_mode", MODE_READ);
            if (mode == MODE_PREVIEW) {
                return new PreviewMoviePlayPresenter(this);
            }
            return new ReadMoviePlayPresenter(this);
        }
        ToastUtils.show(R.string.gugu_data_init_error);
        MovieUtil.goBack(getActivity());
        return new ReadMoviePlayPresenter(this);
    }

    /**
     * Drives scene playback. The operate subscription in onCreate, every autoplay toggle and the
     * progress math all read it, and onDestroy disposes it.
     */
    private MoviePlayScreen screen = new MoviePlayScreen();

    //当前动作ID，打开前情提要弹框时用
    private String currentActionId = "";

    /**
     * The user's own auto-play choice, set only by the auto and stop buttons. Pausing the screen
     * for dialogs or the bottom bar does not clear it, so setAutoPlay can resume playback
     * afterwards.
     */
    private boolean isAutoPlaying = false;

    private ReadMovieBottomView bottomView;
    private MovieReadFlexView clExpand;//浮层
    private LikeView likeView;//点赞控件
    /**
     * Three flags that bindBottomInfo and showActionBottomBar set and doShowBottomAnimation reads.
     * entryCanShow is true when the card pool has items. expandShow says whether the layer should
     * open. commentShow is true when the user is subscribed or comments exist.
     */
    private boolean entryCanShow;
    private boolean expandShow;//浮层是否展开
    private boolean commentShow;

    private MovieEggEntryView eggEntryView;

    private CommentInputDialog mCommentInputDialog;
    private AnimatorSet mHideBottomBarAnimator;
    private AnimatorSet mShowBottomBarAnimator;

    private SimpleDraweeView sdvReview;
    private SimpleDraweeView sdvShare;
    private SimpleDraweeView sdvSkip;
    private SimpleDraweeView sdvFollow;
    private SimpleDraweeView sdvUnfollow;
    private SimpleDraweeView sdvAuto;
    private SimpleDraweeView sdvStop;
    private SimpleDraweeView pullUpView;
    private PreviousSynopsisDialog previousSynopsisDialog;
    private View maskView;
    private TextView tvPreviewMode;

    /**
     * Created once, on the first non-null style in setStyle, and kept for the fragment's life, so
     * later style changes do not recolor the progress bar.
     */
    private ClipDrawable mPgDrawable;
    private ProgressBar mProgressBar;
    private View mVideoLayout;
    private PLVideoTextureView mVideoTextureView;
    private MovieMediaController mediaController;
    /**
     * Total action count taken from the presenter in onViewCreated. It is the divisor for the
     * progress percentage in the type 0 branch.
     */
    private int actionSize;

    /**
     * Per-user preference key. It is set to true when the bottom bar's subscribe button is used,
     * and later passed as notNowGone to setSubscribeState.
     */
    private static final String NOT_NOW_GONE = "NOT_NOW_GONE_SUBSCRIBE_BUTTON";


    /**
     * Registers for EventBus here so history events arrive for the whole fragment life; onDestroy
     * unregisters. The operate subscription is bound to the lifecycle and observed on the main
     * thread, because every branch touches views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MovieUtil.setScreen(getActivity(), screen);
        screen.subjectOperate()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(operate -> {
                    if (operate != null) {
                        switch (operate.getType()) {
                            // Advances one action. The progress is an integer percentage,
                            // orderSize * 100 / actionSize: with 3 of 12 actions done it gives 300
                            // / 12 = 25. The presenter then gets the new action's id.
                            case 0:
                                if (screen != null) {
                                    mProgressBar.setProgress(screen.getOrderSize() * 100 / actionSize);
                                }
                                getPresenter().onNextAction(operate.getId());
                                break;
                            case 1://手势上滑
                                getPresenter().onGestureUp();
                                break;
                            case 3://手势下滑
                                getPresenter().onGestureDown();
                                break;
                            // End of all scenes. Skip is hidden, review is shown, and share is
                            // shown only for a read presenter, so preview mode never gets a share
                            // button. The presenter then handles the finished state.
                            case 2:
                                // 所有动作执行完毕，隐藏“跳过”按钮，显示回应按钮
                                sdvSkip.setVisibility(View.GONE);
                                setReviewVisibility(true);
                                setShareVisibility(getPresenter() instanceof ReadMoviePlayPresenter);
                                getPresenter().onReadAllScenes();
                                getPresenter().playDoneShowAuto();
                                break;

                            // 进入聊天页面
                            case 5:
                                getPresenter().showChatIn();
                                break;

                            // 退出聊天页面
                            case 9:
                                getPresenter().showChatOut();
                                break;
                            // Carries the current action index. Guides are checked only while
                            // auto-play is off, so an automatic run never pops a guide over the
                            // story.
                            case 4:
                                Object data = operate.getData();
                                if (data instanceof Integer && !isAutoPlaying) {
                                    checkShouldShowGuide((Integer) data);
                                }
                                break;
                            // Starts an inline video action. The video layer and skip button
                            // appear, and review and share are hidden. A local file plays at once
                            // without custom options. A remote URL first tries a derived m3u8
                            // address, and a failed check is only logged.
                            case 10:
                                mVideoLayout.setVisibility(View.VISIBLE);
                                sdvSkip.setVisibility(View.VISIBLE);
                                setReviewVisibility(false);
                                setShareVisibility(false);
                                final AVOptions options = new AVOptions();
                                options.setInteger("mediacodec", 2);
                                options.setInteger("accurate-seek", 1);
                                options.setInteger("log-level", 4);
                                if (operate.getData() != null && operate.getData() instanceof VideoAction) {
                                    VideoAction action = (VideoAction) operate.getData();
                                    if (action.res != null) {
                                        if (!TextUtils.isEmpty(action.res.localUrl)) {
                                            mVideoTextureView.setVideoPath(action.res.localUrl);
                                            mVideoTextureView.start();
                                        } else {
                                            if (!TextUtils.isEmpty(action.res.url)) {
                                                // The URL is split on dots and everything before the
                                                // first dot gets ".m3u8". For example
                                                // "path/clip.mp4" gives "path/clip.m3u8". If the URL
                                                // has no dot, the m3u8 try is skipped.
                                                final String[] s = action.res.url.split("\\.");
                                                if (s.length > 1) {
                                                    RepositoryProvider.providerDownload()
                                                            .isUrlAccessible(QiniuUtil.fixQiniuNormalVideoUrl(s[0] + ".m3u8"))
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .compose(MoviePlayFragment.this.<Boolean>bindToLifecycle())
                                                            .subscribe(new Consumer<Boolean>() {
                                                                @Override
                                                                public void accept(Boolean aBoolean) throws Exception {
                                                                    // The m3u8 address is used when the accessibility
                                                                    // check returns true. Otherwise the original URL
                                                                    // plays, with a different prefer-format value.
                                                                    if (aBoolean) {
                                                                        options.setInteger("prefer-format", 1);
                                                                        mVideoTextureView.setAVOptions(options);
                                                                        mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(s[0] + ".m3u8"));
                                                                        mVideoTextureView.start();
                                                                    } else {
                                                                        options.setInteger("prefer-format", 2);
                                                                        mVideoTextureView.setAVOptions(options);
                                                                        mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(action.res.url));
                                                                        mVideoTextureView.start();
                                                                    }
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    LogUtils.e(throwable);
                                                                }
                                                            });
                                                } else {
                                                    options.setInteger("prefer-format", 2);
                                                    mVideoTextureView.setAVOptions(options);
                                                    mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(action.res.url));
                                                    mVideoTextureView.start();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // Leaves a video action: the skip button is hidden, playback is
                            // stopped and the video layer is removed from view.
                            case 11:
                                sdvSkip.setVisibility(View.GONE);
                                mVideoTextureView.stopPlayback();
                                mVideoLayout.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
        // Image taps from the screen are moved to the main thread before the viewer dialog opens.
        // The preview is the fixed URL plus a thumbnail query, and the full image URL is loaded
        // next to it.
        screen.setCallback(artImageData -> Observable.just(artImageData).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(data -> new ImageViewerDialog.Builder(getContext()).setPreviewImage(Uri.parse(QiniuUtil.fixQiniuServerUrl(data.url) + "?imageMogr2/thumbnail/224x/crop/x224"), data.width, data.height).setImageUri(data.url).show()));
    }

    /**
     * Fires a guide when the action index first crosses a threshold: 6 shows the auto-play guide,
     * 10, 40, 60 or 80 make the like view twinkle for logged-in fresh users, 30 shows the
     * subscribe guide and 50 shows the comment guide. The branches are else-if, so a jump from 5
     * to 12 fires only the 6 guide. When the fragment is not visible the method returns before
     * saving the index, so a threshold crossed meanwhile can still fire later.
     */
    private void checkShouldShowGuide(int currentIndex) {
        if (!isVisible()) return;
        if (lastCurrentActionIndex < 6 && currentIndex >= 6) {
            ReadMovieAutoPlayGuide.show(sdvAuto);
        } else if (lastCurrentActionIndex < 10 && currentIndex >= 10 ||
                lastCurrentActionIndex < 40 && currentIndex >= 40 ||
                lastCurrentActionIndex < 60 && currentIndex >= 60 ||
                lastCurrentActionIndex < 80 && currentIndex >= 80) {
            if (likeView != null && BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser()) {
                likeView.showTwinkleAnim();
            }
        } else if (lastCurrentActionIndex < 30 && currentIndex >= 30) {
            ReadMovieSubscribeGuide.show(sdvUnfollow);
        } else if (lastCurrentActionIndex < 50 && currentIndex >= 50) {
            ReadMovieCommentGuide.show(pullUpView);
        }
        lastCurrentActionIndex = currentIndex;
    }

    @Override
    public void showStartReadGuide() {
        MovieReadStartGuide.show(getView());
    }

    @Override
    public void showFollowUserGuide(Movie movieInfo) {
        if (movieInfo == null || movieInfo.getOwner() == null) return;
        boolean isMyComic = TextUtils.equals(movieInfo.getOwner().userId, SettingsManagement.getUserId());
        boolean hasSubscribe = movieInfo.getOwner().followInt == 1;
        if (!isMyComic && !hasSubscribe) {
            // 只有未关注作者时才需要显示
            String groupId = "movie_" + movieInfo.getGroupId();
            String avatar = movieInfo.getOwner().avatar;
            String userId = movieInfo.getOwner().userId;
            int identityLevel = movieInfo.getOwner().identityLevel;
            SerialFollowUserGuide.show(sdvAuto, groupId, avatar, userId, identityLevel);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_play, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eggEntryView = view.findViewById(R.id.movie_egg_entry);
        eggEntryView.setVisibility(View.GONE);
        RxView.clicks(view.findViewById(R.id.iv_back)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override public void accept(Object o) throws Exception {
                        getPresenter().goBack();
                    }
                });
        sdvReview = view.findViewById(R.id.sdv_review);
        sdvReview.setVisibility(View.GONE);
        // Review and share pause the screen but leave isAutoPlaying as it is, so a later
        // setAutoPlay call resumes auto-play.
        RxView.clicks(sdvReview).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (screen != null) {
                            screen.setAutoPlay(false);
                        }
                        getPresenter().review();
                    }
                });
        sdvShare = view.findViewById(R.id.sdv_share);
        sdvShare.setVisibility(View.GONE);
        RxView.clicks(sdvShare).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (screen != null) {
                            screen.setAutoPlay(false);
                        }
                        getPresenter().goShare();
                    }
                });
        sdvSkip = view.findViewById(R.id.sdv_skip);
        sdvSkip.setVisibility(View.GONE);
        // Skip advances the screen the same way a finished video does through the completion
        // listener below.
        RxView.clicks(sdvSkip).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("oxqh36");// 埋点
                        if (screen != null) {
                            screen.onNextAction();
                        }
                    }
                });
        sdvAuto = view.findViewById(R.id.sdv_auto);
        // Turning auto-play on keeps the screen awake and marks the auto-play guide as no longer
        // needed. It then swaps the auto button for the stop button and sets the flag that
        // setAutoPlay reapplies later.
        RxView.clicks(sdvAuto).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("sy217");
                        if (getActivity() != null) {
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        if (screen != null) {
                            ReadMovieAutoPlayGuide.notShouldShow();
                            isAutoPlaying = true;
                            sdvAuto.setVisibility(View.INVISIBLE);
                            sdvStop.setVisibility(View.VISIBLE);
                            screen.setAutoPlay(true);
                        }
                    }
                });
        sdvStop = view.findViewById(R.id.sdv_auto_stop);
        // Turning auto-play off clears the keep-awake flag and swaps the buttons back. Because
        // isAutoPlaying is now false, later setAutoPlay calls keep the screen paused.
        RxView.clicks(sdvStop).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("sy218");
                        if (getActivity() != null) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        if (screen != null) {
                            isAutoPlaying = false;
                            sdvAuto.setVisibility(View.VISIBLE);
                            sdvStop.setVisibility(View.GONE);
                            screen.setAutoPlay(false);
                        }
                    }
                });
        sdvFollow = view.findViewById(R.id.follow_bottom);
        sdvFollow.setVisibility(View.GONE);
        sdvUnfollow = view.findViewById(R.id.unfollow_bottom);
        sdvUnfollow.setVisibility(View.GONE);
        RxView.clicks(sdvUnfollow).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("sy325");
                        getPresenter().goSubscribe(false);
                    }
                });
        likeView = view.findViewById(R.id.likeView);
        // Repeat taps reported by TPUtil.isFastClick500 are ignored. Logged-out users are sent to
        // the welcome screen instead of liking. After the presenter records the like, the floating
        // view plays its animation.
        likeView.setOnClickLikeListener(clickedView -> {
            if (TPUtil.isFastClick500()) {
                return;
            }
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(getHostActivity(), false);
                return;
            }
            AnalyticsUtil.trackEvent("sy326");
            getPresenter().goLike();
            likeView.setVisibility(View.VISIBLE);
            likeView.showLikeAnim();
        });

        tvPreviewMode = view.findViewById(R.id.tv_preview_mode);
        bottomView = view.findViewById(R.id.ll_bottom_bar);
        bottomView.setOnActionListener(new ReadMovieBottomView.OnActionListener() {

            @Override
            public void onStartInputComment() {
                getPresenter().popupComment();
            }

            @Override public void onUserAvatarClick(View view) {
                getPresenter().goUserHome();
            }

            @Override public void onFollowClick(View view) {
                getPresenter().goFollowUser();
            }

            @Override public void onNextPageClick(View view) {
                getPresenter().goReadNext();
            }

            @Override
            public void onCommentClick(View view) {
                getPresenter().goComment();
            }

            @Override public void onRewardClick(View view) {
                AnalyticsUtil.trackEvent("sy72");
                AnalyticsUtil.trackEvent("cx002");
                getPresenter().goAward();
            }

            @Override public void onLikeClick(View view) {
                getPresenter().goLike();
            }

            // Using the bottom bar's subscribe button stores the NOT_NOW_GONE preference before
            // the presenter changes the subscription. setHasSubscribe passes that preference to
            // the bottom view as notNowGone.
            @Override
            public void onSubscribeClick(View view, boolean targetSubscribeState) {
                SettingsManagement.user().put(NOT_NOW_GONE, true);
                getPresenter().goSubscribe(targetSubscribeState);
            }
        });

        maskView = view.findViewById(R.id.mask_view);
        // Tapping the dim mask behind the bar closes the bar, which also reapplies the auto-play
        // choice.
        RxView.clicks(maskView).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        hideBottomBar();
                    }
                });
        // The pull-up button opens the bottom bar, or toggles it when the bar is fully expanded,
        // and marks the comment guide as no longer needed.
        pullUpView = view.findViewById(R.id.pull_up_bottom);
        RxView.clicks(pullUpView).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("sy308");
                        ReadMovieCommentGuide.notShouldShow();
                        showBottomBar();
                    }
                });

        mVideoLayout = view.findViewById(R.id.video_layout);
        mVideoLayout.setVisibility(View.GONE);
        mVideoTextureView = view.findViewById(R.id.video_texture_view);
        // Looping is off, so the completion listener fires once per video and moves the screen to
        // the next action.
        mVideoTextureView.setDisplayAspectRatio(1);
        mVideoTextureView.setLooping(false);
        mVideoTextureView.setOnCompletionListener(() -> {
            if (screen != null) {
                screen.onNextAction();
            }
        });
        mediaController = view.findViewById(R.id.media_controller);
        mVideoTextureView.setMediaController(mediaController);

        clExpand = view.findViewById(R.id.cl_expand);
        clExpand.setActionListener(new MovieReadFlexView.OnActionListener() {
            @Override public void onUserAvatarClick(View view) {
                getPresenter().goUserHome();
            }

            @Override public void onFollowClick(View view) {
                getPresenter().goFollowUser();
            }

            @Override
            public void onCommentClick() {
                getPresenter().goComment();
            }

            @Override public void onNextPageClick() {
                getPresenter().goReadNext();
            }

            @Override public void onNextCommentPage(String commentId) {
                getPresenter().getCommentNextData(commentId);
            }

            @Override public void onReplyComment(ReplayInputDialog dialog, @NonNull String commentId, @NonNull String content) {
                getPresenter().replyComment(dialog, commentId, content);
            }
        });

        mProgressBar = view.findViewById(R.id.prg_progress);

        // Read once here. A presenter that reports zero actions would make the type 0 progress
        // step divide by zero.
        actionSize = getPresenter().actionSize();
    }

    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stay time is whole seconds of started time since the first onStart or last history
        // switch: 95,500 ms gives 95.
        // It is reported only once a movie ID has been recorded. This subscription has no
        // lifecycle binding, so destroying the fragment does not cancel it.
        if (!TextUtils.isEmpty(currentMovieID)) {
            // Only ordinary Java integer math applies here: elapsed milliseconds over 1000,
            // truncated to whole seconds, and cast from long to int.
            final int startTime = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
            RepositoryProvider.providerActionLogCount().countWorkStayTime(121, currentMovieID, currentAuthorID, currentGroupID, startTime).subscribe();
            LogUtils.e("漫剧阅读时长-------->" + startTime + "<-------");
        }
        super.onDestroy();
        // The screen is disposed and playback stopped after super.onDestroy, so no further operate
        // events or video callbacks reach the views.
        if (screen != null) {
            screen.dispose();
        }
        if (mVideoTextureView != null) {
            mVideoTextureView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoTextureView != null) {
            mVideoTextureView.pause();
        }
    }

    @Override
    public void setShareVisibility(boolean isFinished) {
        sdvShare.setVisibility(isFinished ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReviewVisibility(boolean isFinished) {
        sdvReview.setVisibility(isFinished ? View.VISIBLE : View.GONE);
    }

    /**
     * Always pauses the screen. When the bar is fully expanded the call toggles it, but not while
     * either animation runs. When the bar is not fully expanded it can only open it. The comment
     * dialog's dismiss listener calls this too, so the expand state decides what happens then.
     */
    @Override
    public void showBottomBar() {
        if (screen != null) {
            screen.setAutoPlay(false);
        }
        if (bottomView != null && bottomView.isExpandAll()) {//底部全展开
            // 正在显示或正在隐藏中，拦住动作
            if ((mShowBottomBarAnimator != null && mShowBottomBarAnimator.isRunning())
                    || (mHideBottomBarAnimator != null && mHideBottomBarAnimator.isRunning())) {
                return;
            }
            if (bottomView.getVisibility() != View.VISIBLE) {
                doShowBottomAnimation();
            } else {
                doHideBottomAnimation();
            }
        } else if (bottomView != null) {
            if (bottomView.getVisibility() != View.VISIBLE) {
                doShowBottomAnimation();
            }
        }
    }

    @Override
    public void showPopupCommentDialog() {
        if (mCommentInputDialog == null) {
            mCommentInputDialog = new CommentInputDialog.Builder(getContext())
                    .setSpec(0, 1)
                    .setSubmitCallback((dialog, p, files, text) -> {
                        if (text.length() < 5) {
                            ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
                        } else {
                            getPresenter().postComment(
                                    dialog,
                                    p == null ? null : p.getObj_id(),
                                    p == null ? null : String.valueOf(p.getType()),
                                    text
                            );
                        }
                    }).create(getChildFragmentManager());
        }
        // The listeners are set again on every call. Opening the dialog hides the bar; closing it
        // goes back through showBottomBar.
        mCommentInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                hideBottomBar();
            }
        });
        mCommentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showBottomBar();
            }
        });
        mCommentInputDialog.show();
    }

    /**
     * Over 300 ms the mask fades in, and over 500 ms the bar and the layer slide up together from
     * an offset equal to their own height. A new call during a running show is ignored.
     */
    private void doShowBottomAnimation() {
        if (mShowBottomBarAnimator != null && mShowBottomBarAnimator.isRunning()) {
            return;
        }
        Animator maskAnim = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
        maskAnim.setDuration(300);
        maskAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0);
        bottomAnim.setDuration(500);
        bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator expandAnim = ObjectAnimator.ofFloat(clExpand, "translationY", clExpand.getHeight(), 0);
        expandAnim.setDuration(500);
        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mShowBottomBarAnimator = new AnimatorSet();
        mShowBottomBarAnimator.playTogether(maskAnim, bottomAnim, expandAnim);
        mShowBottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Views are moved off-screen before they become visible, so they do not show for
                // one frame at their final place. The layer and the egg entry are shown only when
                // their flags allow it.
                bottomView.setTranslationY(bottomView.getHeight());
                bottomView.checkSubscribeState();
                bottomView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                clExpand.setTranslationY(clExpand.getHeight());
                clExpand.setVisible(expandShow && commentShow);
                eggEntryView.setVisible(entryCanShow && expandShow);
                bottomView.setBottomTopShow(!expandShow);
            }
        });
        mShowBottomBarAnimator.start();
    }

    @Override
    public void showActionBottomBar(boolean isExpand) {
        if (screen != null) {
            screen.setAutoPlay(false);
        }
        if (bottomView != null) {
            bottomView.setIsExpand(false);
            this.expandShow = isExpand;
            if (this.expandShow) {
                maskView.setBackgroundColor(Color.parseColor("#80000000"));
            } else {
                maskView.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }

    @Override
    public void hideBottomBar() {
        setAutoPlay();
        if (bottomView != null && bottomView.getVisibility() == View.VISIBLE) {
            doHideBottomAnimation();
        }
    }

    /**
     * The layer and egg entry are hidden at once, even when a hide animation is already running.
     * The animation then slides the bar and layer down by their own heights and fades the mask.
     */
    private void doHideBottomAnimation() {
        if (clExpand != null) {
            clExpand.setVisible(false);
        }
        if (eggEntryView != null) {
            eggEntryView.setVisibility(View.GONE);
        }
        if (mHideBottomBarAnimator != null && mHideBottomBarAnimator.isRunning()) {
            return;
        }
        Animator maskAnim = ObjectAnimator.ofFloat(maskView, "alpha", 1, 0);
        maskAnim.setDuration(300);
        maskAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY", 0, bottomView.getHeight());
        bottomAnim.setDuration(500);
        bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator expandAnim = ObjectAnimator.ofFloat(clExpand, "translationY", 0, clExpand.getHeight());
        expandAnim.setDuration(500);
        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mHideBottomBarAnimator = new AnimatorSet();
        mHideBottomBarAnimator.playTogether(maskAnim, bottomAnim, expandAnim);
        mHideBottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomView.setTranslationY(0);
                clExpand.setTranslationY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bar ends INVISIBLE and keeps its layout, so getHeight stays valid for the
                // next show animation; the mask becomes GONE so it no longer takes taps.
                bottomView.setVisibility(View.INVISIBLE);
                clExpand.setVisible(false);
                maskView.setVisibility(View.GONE);
            }
        });
        mHideBottomBarAnimator.start();
    }

    /**
     * An INVISIBLE bar, as left by the hide animation, counts as not shown.
     */
    @Override
    public boolean isShowBottomBar() {
        return bottomView != null && bottomView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showPreviewMode() {
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (tvPreviewMode != null) {
            tvPreviewMode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePreviewMode() {
        if (tvPreviewMode != null) {
            tvPreviewMode.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCommentCount(int commentCount) {
        if (bottomView != null) {
            bottomView.setCommentCount(commentCount);
        }
    }

    @Override
    public void appendCommentData(CommentData newComment) {
        if (bottomView != null) {
            bottomView.appendCommentData(newComment);
        }
    }

    @Override
    public void setRewardCount(int rewardCount) {
        if (bottomView != null) {
            bottomView.setRewardCount(rewardCount);
        }
    }

    @Override public void setLikeCount(int likeCount) {
        if (bottomView != null) {
            bottomView.setLikeNumber(likeCount);
        }
    }

    /**
     * The floating like button is hidden only for a logged-in user who has already liked. In every
     * other case, logged-out users included, it stays visible.
     */
    @Override public void setHasLike(boolean hasLike) {
        if (bottomView != null) {
            bottomView.setLikeState(hasLike);
        }
        if (likeView != null) {
            if (SettingsManagement.isLogin() && hasLike) {
                likeView.setVisibility(View.GONE);
            } else {
                likeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the stored NOT_NOW_GONE preference as notNowGone along with the subscribe state. The
     * preference is read only when the bottom view exists.
     */
    @Override public void setHasSubscribe(boolean hasSubscribe) {
        boolean notNowGone = false;
        if (bottomView != null) {
            notNowGone = SettingsManagement.user().getBoolean(NOT_NOW_GONE, false);
            bottomView.setSubscribeState(hasSubscribe, notNowGone);
        }
    }

    @Override public void showPullupView(boolean isShow) {
        if (pullUpView != null) {
            pullUpView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both buttons are hidden first. The unfollow button comes back only when isShow is true and
     * notNowGone is false, so (true, true) leaves both hidden.
     */
    @Override public void showSubscribeView(boolean isShow, boolean notNowGone) {
        if (sdvFollow != null) {
            sdvFollow.setVisibility(View.GONE);//关注成功放大缩小特效
        }
        if (sdvUnfollow != null) {
            sdvUnfollow.setVisibility(View.GONE);
        }
        if (isShow && !notNowGone) {
            if (sdvUnfollow != null) {
                sdvUnfollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the subscribe buttons and shows the success button, then shrinks it from full size to
     * zero in 600 ms. Pivot type 1 is Animation.RELATIVE_TO_SELF with value 1, so it shrinks
     * toward the view's bottom-right corner and is hidden when the animation ends.
     */
    @Override public void showSubscribeSuccessAnim() {
        showSubscribeView(false, true);
        if (sdvFollow == null) return;
        sdvFollow.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 1, 1, 1, 1);
        scaleAnimation.setDuration(600);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sdvFollow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        sdvFollow.startAnimation(scaleAnimation);
    }

    @Override
    public void bindBottomInfo(@NonNull Movie movieInfo, boolean hasSubscribe, boolean isPlaying) {
        if (bottomView != null) {
            bottomView.setUiData(movieInfo, isPlaying, hasSubscribe);
        }
        if (clExpand != null) {
            commentShow = hasSubscribe || movieInfo.getCommentNum() > 0;
            clExpand.setUiData(movieInfo, hasSubscribe, isPlaying);
        }
        if (eggEntryView != null) {
            eggEntryView.setData(movieInfo.getCardPool());
        }
        entryCanShow = movieInfo.getCardPool() != null && movieInfo.getCardPool().list != null && movieInfo.getCardPool().list.size() > 0;
    }

    @Override
    public void setCommentData(CommentDataWrapper wrapper, boolean loadSuccess) {
        if (clExpand != null) {
            clExpand.setCommentData(wrapper, loadSuccess);
        }
    }

    @Override
    public void setCommentNextData(CommentDataWrapper wrapper) {
        if (clExpand != null) {
            clExpand.setCommentNextData(wrapper);
        }
    }

    /**
     * Reading-time state. startTime is shifted by each stopped period, and the current IDs come
     * from the latest history event of type 4; onDestroy and the history handler report from them.
     */
    private long startTime;
    private long stopTime;
    private String currentMovieID;
    private String currentAuthorID;
    private String currentGroupID;

    @Override
    public void onStart() {
        // The timer is shifted on every later onStart, so time spent while stopped is not counted.
        if (stopTime == 0) {
            startTime = System.currentTimeMillis();
        } else {
            startTime += System.currentTimeMillis() - stopTime;
        }
        super.onStart();
        if (bottomView != null) {
            bottomView.startMarquee();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a video that was playing before the pause is restarted, which is judged from the
        // video layer being visible.
        if (mVideoTextureView != null && mVideoLayout.getVisibility() == View.VISIBLE) {
            mVideoTextureView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks when the fragment stopped. With a start at 0 ms, a stop at 60000 and a restart at
        // 90000, onStart moves startTime to 30000, so a report at 120000 counts 90 seconds.
        stopTime = System.currentTimeMillis();
        if (bottomView != null) {
            bottomView.stopMarquee();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
            mCommentInputDialog = null;
        }
    }

    @Override
    public void setHasFollowAuthor(boolean hasSubscribe) {
        if (bottomView != null) {
            bottomView.setHasFollowAuthor(hasSubscribe);
        }
        if (clExpand != null) {
            clExpand.setHasFollowAuthor(hasSubscribe);
        }
    }

    @Override
    public void setReviewBtn(String url) {
        if (sdvReview != null)
            sdvReview.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
    }

    @Override
    public void setShareBtn(String url) {
    }

    @Override
    public void setDiscussBtn(String url) {
        // An empty URL clears the image with Uri.EMPTY; any other URL is passed through the fixed
        // 50 by 50 size helper.
        if (pullUpView != null) {
            if (TextUtils.isEmpty(url)) {
                pullUpView.setImageURI(Uri.EMPTY);
            } else {
                pullUpView.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
            }
        }
    }

    @Override
    public void setAutoPlayBtn(String url) {
        if (sdvAuto != null)
            sdvAuto.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
    }

    @Override
    public void setStopAutoBtn(String url) {
        if (sdvStop != null)
            sdvStop.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
    }

    public void setFollowBtn(String url) {
        if (sdvFollow != null)
            sdvFollow.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
    }

    public void setUnfollowBtn(String url) {
        if (sdvUnfollow != null) {
            sdvUnfollow.setImageURI(QiniuUtil.fixQiniuPublicUrl(url, 50, 50));
        }
    }

    @Override
    public void setScenesAndStyle(List<BaseScene> scenes, MovieStyleDetail style) {
        screen.setScenes(scenes, style);
        setStyle(style);
    }

    /**
     * Restores an earlier read position in the screen with the same scenes and style, then applies
     * the style to buttons and progress.
     */
    @Override
    public void jumpToLastReadProgress(List<BaseScene> scenes, MovieStyleDetail style, int order, int action) {
        if (screen != null) {
            screen.onSetOrder(scenes, style, order, action);
        }
        setStyle(style);
    }

    /**
     * Moves the screen to a given order and action with music. Unlike jumpToLastReadProgress it
     * changes no style, and it reapplies the user's auto-play choice at the end.
     */
    @Override
    public void jumpTotReadProgress(List<BaseScene> scenes, int order, int action, MovieMusicData music) {
        if (screen != null) {
            screen.onSetOrderAction(order, action, music);
        }
        setAutoPlay();
    }

    /**
     * Null styles are ignored. The progress color is parsed from the style; a value that fails to
     * parse is printed and black is used. Level 10000 is the full level of a ClipDrawable, and the
     * progress bar clips it to its progress from the start edge.
     */
    private void setStyle(MovieStyleDetail style) {
        if (style != null) {
            setReviewBtn(style.getReviewButtonNew());// 回应按钮
            setShareBtn(style.getShareButton());// 分享按钮
            setDiscussBtn(style.getCommentButtonNew());// 点击展开浮层的按钮
            setAutoPlayBtn(style.getAutoPlayButton());// 自动播放按钮
            setStopAutoBtn(style.getStopPlayButton());// 停止自动播放按钮
            setFollowBtn(style.getFollowButton());// 订阅成功按钮
            setUnfollowBtn(style.getUnfollowButton());// 订阅按钮
            if (mPgDrawable == null) {
                int progressColor = Color.BLACK;
                try {
                    progressColor = Color.parseColor(style.getProgressBarColour());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPgDrawable = new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
                mProgressBar.setProgressDrawable(mPgDrawable);
                mPgDrawable.setLevel(10000);
                mProgressBar.setProgressDrawable(mPgDrawable);
                mProgressBar.setProgress(0);
            }
        }
    }

    @Override
    public void showPreviousSynopsis(List<BaseAction> actions, final MovieStyleDetail style) {
        Observable.just(actions)
                .map(new Function<List<BaseAction>, List<BaseAction>>() {
                    @Override
                    public List<BaseAction> apply(List<BaseAction> actions) throws Exception {
                        List<BaseAction> result = new ArrayList<>();
                        for (BaseAction action : actions) {
                            if (action instanceof DialogueCharacterAction
                                    || action instanceof DialogueNarratorAction
                                    || action instanceof ChatUserAction
                                    || action instanceof ChatSysAction
                                    || action instanceof VideoAction) {
                                result.add(action);
                            }
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<BaseAction>>bindToLifecycle())
                .subscribe(new Consumer<List<BaseAction>>() {
                    @Override
                    public void accept(List<BaseAction> list) throws Exception {
                        // The dialog is made once per fragment. Picking an action sends its id to
                        // the presenter and closes the dialog, and any dismissal reapplies the
                        // auto-play choice.
                        if (previousSynopsisDialog == null && getActivity() != null) {
                            previousSynopsisDialog = new PreviousSynopsisDialog(getActivity());
                            previousSynopsisDialog.setCallBack(actionId -> {
                                getPresenter().reviewToAction(actionId);
                                previousSynopsisDialog.dismiss();
                            });
                            previousSynopsisDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setAutoPlay();
                                }
                            });
                        }
                        if (previousSynopsisDialog != null) {
                            // Keeps the last non-empty action id, so an empty id from the screen
                            // still opens the dialog at the previous position.
                            if (!TextUtils.isEmpty(screen.currentActionId())) {
                                currentActionId = screen.currentActionId();
                            }
                            previousSynopsisDialog.setData(list, style, currentActionId);
                            previousSynopsisDialog.show();
                        }
                    }
                });
    }

    @Override
    public List<BaseAction> getPreviousActions() {
        return screen.getPreviousActions();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setAutoPlay() {
        if (screen != null) {
            screen.setAutoPlay(isAutoPlaying);
            if (isAutoPlaying) {
                sdvAuto.setVisibility(View.INVISIBLE);
                sdvStop.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setAutoPlayBtnVisibility(boolean isVisibility) {
        sdvStop.setVisibility(View.GONE);
        sdvAuto.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }


    /**
     * Index of the last action checked for guides. -1 means none yet, so the first index at or
     * above a threshold can fire its guide.
     */
    private int lastCurrentActionIndex = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadHistoryChangeEvent(ReadHistoryChangeEvent event) {
        if (event != null && event.history != null) {
            ReadHistory history = event.history;
            if(history.getType() == 4) {
                String groupID = history.getGroupID();
                String worksID = history.getWorksID();
                String authorId = history.getAuthorId();
                long time = history.getTime();
                if(!TextUtils.equals(worksID, currentMovieID) && !TextUtils.isEmpty(currentMovieID)) {
                    final int endTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    LogUtils.e("漫剧阅读时长-------->" + endTime + "<-------");
                    RepositoryProvider.providerActionLogCount().countWorkStayTime(121, currentMovieID, currentAuthorID, currentGroupID, endTime)
                            .compose(bindToLifecycle())
                            .subscribe(); // 上个作品的记录
                    startTime = time;
                }
                currentMovieID = worksID;
                currentGroupID = groupID;
                currentAuthorID = authorId;
            }
        }
    }
}
