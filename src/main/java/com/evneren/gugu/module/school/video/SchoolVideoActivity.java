/*
 * Plays one school training video, picked by the training id in the launch intent, above a paged
 * list of its comments, and lets the user like the video, comment, reply, report and share.
 * onCreate wires the views and click streams, then asks SchoolVideoPresenter for data. The
 * presenter answers through the View methods (onSetVideo, loadFirstPageData, loadFirstFail, the
 * like and comment callbacks), which fill the player and listData. Every list change is made on
 * listData and then pushed to the adapter by notifyDataSetChange, which diffs the two. Scrolling
 * onto the load-more footer fetches more comments keyed by the last comment's id. A few boolean
 * fields tie together the Wi-Fi prompt, the completion overlay, orientation handling and the
 * lifecycle callbacks.
 */
package com.evneren.gugu.module.school.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.module.movie.MovieMediaController;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.JumpingLoadingView;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.dialog.ShareBottomDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.school.SchoolVideoComment;
import com.evneren.gugu.data.model.school.SchoolVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.course.CourseLearnEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SchoolVideoActivity extends MvpActivity<SchoolVideoPresenter> implements SchoolVideoPresenter.View {

    /**
     * Intent extra keys written by the open() factories and read back by getTrainingId and
     * getCommentId.
     */
    private final static String TRAINING_ID = "training_id";
    private final static String COMMENT_ID = "comment_id";

    /**
     * Set to true only by the completion listener and never reset, so replaying after the end
     * still reports true in the CourseLearnEvent that onDestroy posts.
     */
    private boolean isPlayComplete;
    private View mLayout;
    private View mMovieLayout;
    private View mCommentLayout;
    private PLVideoTextureView mVideoTextureView;
    private MovieMediaController mediaController;
    private TextView mTvTitleName;
    private View mBtnFull;
    private View mBtnFit;

    private TextView likeCount;
    private ImageView likeIcon;
    private View likeBtn;
    private ReplayInputDialog mCommentInputDialog;
    private ReplayInputDialog mReplyInputDialog;
    private View wifiDesc;
    private View btnReplay;
    private View btnContinue;
    private View btnNext;

    /**
     * True until the first onSetVideo call clears it, so later video callbacks leave the player,
     * like state and listeners as they were first set up.
     */
    private boolean isFirst;
    /**
     * Records in onPause whether the video was playing, so onStart resumes only playback that the
     * pause interrupted.
     */
    private boolean rePlay;
    /**
     * Becomes true when the user taps continue on the non-Wi-Fi prompt; from then on onInfo no
     * longer pauses playback when off Wi-Fi.
     */
    private boolean notWifiPlay;
    /**
     * Id of the following video from the loaded info. The next button appears only when it parses
     * to a nonzero number, and it reopens this screen with that id.
     */
    private String nextId;
    private SchoolVideoInfo.VideoInfo videoInfo;
    private ComicLoadingWidget mLoadingLayout;
    private ChuSwipeRefreshLayout refreshLayout;
    protected BaseRecyclerAdapter mAdapter;
    /**
     * Page counter passed to createRequest; set back to 1 by every first-page load.
     */
    private int currentPage = 1;
    /**
     * Working copy of the rows. Code edits this list and then calls notifyDataSetChange; the
     * adapter's own list is only replaced there. Rows may be of any class a register is added for
     * in onCreate.
     */
    private List<Object> listData = new ArrayList<>();
    private View mCompleteLayout;
    /**
     * Guards invokeLoadNextPage so repeated scroll events at the bottom start only one page
     * request. Cleared when that request succeeds or fails, and by first-page loads and failures.
     */
    private boolean isLoadMoreDoing;

    /**
     * Starts the screen for one training with no comment id, so onCreate takes the onRequestFirst
     * path.
     */
    public static void open(Context context, String trainingId) {
        Intent intent = new Intent(context, SchoolVideoActivity.class);
        intent.putExtra(TRAINING_ID, trainingId);
        context.startActivity(intent);
    }

    /**
     * Also carries a comment id, which makes onCreate call onRequestCur instead of onRequestFirst.
     */
    public static void open(Context context, String trainingId, String commentId) {
        Intent intent = new Intent(context, SchoolVideoActivity.class);
        intent.putExtra(TRAINING_ID, trainingId);
        intent.putExtra(COMMENT_ID, commentId);
        context.startActivity(intent);
    }

    /**
     * Returns an empty string when there is no intent; a missing extra still gives null, as
     * getStringExtra returns null for absent keys.
     */
    private String getTrainingId() {
        if (getIntent() != null) {
            return getIntent().getStringExtra(TRAINING_ID);
        }
        return "";
    }

    /**
     * Null and empty both select the plain first-page request in onCreate, because
     * TextUtils.isEmpty covers both.
     */
    private String getCommentId() {
        if (getIntent() != null) {
            return getIntent().getStringExtra(COMMENT_ID);
        }
        return "";
    }

    @NonNull
    @Override
    protected SchoolVideoPresenter createPresenter() {
        // The presenter is given this activity as its View and calls back into the methods marked
        // @Override below.
        return new SchoolVideoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any presenter callback so the first onSetVideo configures the player.
        isFirst = true;
        setContentView(R.layout.activity_school_video);
        StatusBarUtil.appOverlayStatusBar(this, true, true);

        mLoadingLayout = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // The full-screen loading overlay starts visible. Its retry calls the presenter directly
        // with showLoading true, without the listData reset that onRequestFirst(true) does.
        mLoadingLayout.setComicLoading(0, 0, 0);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().onRequest(true, getTrainingId());
            }
        });

        refreshLayout = (ChuSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads without the loading placeholder, keeping the current rows until
        // loadFirstPageData or loadFirstFail stops the spinner.
        refreshLayout.setOnRefreshListener(new ChuSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRequestFirst(false);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // setupRecyclerView installs a vertical LinearLayoutManager, which the scroll listener
        // below relies on.
        setupRecyclerView(recyclerView);

        mAdapter = new BaseRecyclerAdapter();
        // Placeholder registers are added first, then the data registers from setupDataRegister;
        // each register names the row class it binds through getDataClass.
        mAdapter.addRegister(new EmptyItemRegister());
        mAdapter.addRegister(new LoadmoreItemRegister());
        List<AbsRecyclerRegister> registerList = setupDataRegister();
        for (AbsRecyclerRegister absRecyclerRegister : registerList) {
            mAdapter.addRegister(absRecyclerRegister);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only for a grid layout manager: EmptyData and LoadmoreData rows take the full span count
        // and every other row takes one cell.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int spanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Object dataByPosition = mAdapter.getDataByPosition(position);
                    return dataByPosition instanceof EmptyData || dataByPosition instanceof LoadmoreData
                            ? spanCount
                            : 1;
                }
            });
        }
        // Paging starts when the last visible row is the final row and that row is a LoadmoreData
        // footer of either state, so scrolling onto an error footer also asks again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager instanceof LinearLayoutManager) {
                    int childCount = layoutManager.getItemCount();
                    if (childCount < 0) {
                        return;
                    }
                    // Example: 12 rows with the footer at index 11; once
                    // findLastVisibleItemPosition returns 11 and row 11 is a LoadmoreData,
                    // invokeLoadNextPage runs.
                    int lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    Object data = mAdapter.getDataByPosition(lastItem);
                    if (lastItem == childCount - 1 && data instanceof LoadmoreData) {
                        invokeLoadNextPage();
                    }
                    return;
                }
                // Staggered grid variant: the last column's last visible position must equal the
                // final index, and the final row must be a footer.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager =
                            (StaggeredGridLayoutManager) layoutManager;
                    int spanCount = staggeredGridLayoutManager.getSpanCount();
                    if (spanCount < 0) {
                        return;
                    }
                    int childCount = staggeredGridLayoutManager.getItemCount();
                    int[] lastVisiblePositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    Object data = mAdapter.getDataByPosition(childCount - 1);
                    if (lastVisiblePositions[spanCount - 1] == childCount - 1 && data instanceof LoadmoreData) {
                        invokeLoadNextPage();
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        mLayout = findViewById(R.id.layout);
        mTvTitleName = (TextView) findViewById(R.id.tv_title_name);
        mediaController = (MovieMediaController) findViewById(R.id.media_controller);
        mVideoTextureView = (PLVideoTextureView) findViewById(R.id.video_texture_view);
        // Keeps the screen on while the player is playing; onResume and onPause also manage the
        // window flag.
        mVideoTextureView.setScreenOnWhilePlaying(true);
        mVideoTextureView.setMediaController(mediaController);
        mVideoTextureView.setDisplayAspectRatio(1);
        // After a seek finishes, playback restarts if it is paused; the replay button depends on
        // this, since it calls start and then seekTo(0).
        mVideoTextureView.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (!mVideoTextureView.isPlaying()) {
                    mVideoTextureView.start();
                }
            }
        });

        // Every player info event rechecks the network: when off Wi-Fi and the user has not agreed
        // to continue, the controller hides, playback pauses and the Wi-Fi prompt shows. Info code
        // 3 also hides the controller.
        mVideoTextureView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (!notWifiPlay && !isWifi()) {
                    notWifiPlayUI();
                    mediaController.hide();
                    mVideoTextureView.pause();
                }
                if (what == 3) {
                    mediaController.hide();
                }
            }
        });

        mBtnFull = findViewById(R.id.full_screen_image);
        // Clicks arrive on the main thread, only the first within each 500 ms window passes, and
        // the subscription ends with the activity lifecycle.
        RxView.clicks(mBtnFull)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onFullScreen();
                    }
                });
        mBtnFit = findViewById(R.id.fit_screen_image);
        RxView.clicks(mBtnFit)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onFitScreen();
                    }
                });

        likeBtn = findViewById(R.id.like_btn);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeCount = (TextView) findViewById(R.id.like_count);
        // Records an analytics event, then opens the comment dialog for a logged-in user or the
        // welcome screen otherwise.
        findViewById(R.id.trigger_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.trackEvent("sy159");
                if (SettingsManagement.isLogin()) {
                    // Built once and reused; postCommentSuccess dismisses this same instance.
                    if (mCommentInputDialog == null) {
                        mCommentInputDialog = new ReplayInputDialog(view.getContext(), new ReplayInputDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmit(ReplayInputDialog context, @NonNull String inputText) {
                                int seconds = 0;
                                if (mVideoTextureView != null) {
                                    // Stamps the comment with the playback position in whole
                                    // seconds, e.g. 83,500 ms becomes 83; it stays 0 when there is
                                    // no player view.
                                    seconds = (int) mVideoTextureView.getCurrentPosition() / 1000;
                                }
                                getPresenter().postNewComment(getTrainingId(), inputText, seconds);
                            }
                        });
                    }
                    // Input is capped at 100 characters each time the dialog opens.
                    mCommentInputDialog.setMaxCount(100);
                    mCommentInputDialog.show();
                } else {
                    WelcomeActivity.openWelcome(view.getContext(), true);
                }
            }
        });

        mMovieLayout = findViewById(R.id.movie_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMovieLayout.getLayoutParams();
        // Sizes the player area to 1080/1920 of the screen width, e.g. a 1080 px width gives
        // (int)(1080 * 1080 / 1920f) = 607 px.
        layoutParams.height = (int)(ScreenUtil.getWidthPixels() * 1080 / 1920f);
        mMovieLayout.setLayoutParams(layoutParams);
        mCommentLayout = findViewById(R.id.comment_layout);
        mCompleteLayout = findViewById(R.id.complete_layout);
        // One overlay serves both the end-of-video buttons and the non-Wi-Fi prompt; it stays
        // hidden until one of those is needed.
        mCompleteLayout.setVisibility(View.GONE);
        // Both back buttons go through onBackPressed, so in landscape they return to portrait
        // instead of closing the screen.
        RxView.clicks(findViewById(R.id.btn_back)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onBackPressed();
            }
        });
        RxView.clicks(findViewById(R.id.back_image_btn)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onBackPressed();
            }
        });

        btnReplay = findViewById(R.id.btn_replay);
        btnReplay.setVisibility(View.GONE);
        RxView.clicks(btnReplay)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Hides the overlay, starts playback and seeks to the start; the
                        // seek-complete listener restarts playback if it is still paused.
                        mCompleteLayout.setVisibility(View.GONE);
                        mVideoTextureView.start();
                        mVideoTextureView.seekTo(0);
                    }
                });

        btnNext = findViewById(R.id.btn_next);
        btnNext.setVisibility(View.GONE);
        RxView.clicks(btnNext)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Replaces this screen with a new instance for nextId instead of reloading
                        // in place; onDestroy still posts this training's CourseLearnEvent.
                        finish();
                        open(SchoolVideoActivity.this, nextId);
                    }
                });

        wifiDesc = findViewById(R.id.wifi_desc);
        btnContinue = findViewById(R.id.continue_play);
        RxView.clicks(btnContinue)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        if (mVideoTextureView != null) {
                            // Set before start() so the info events that follow don't pause again
                            // for the missing Wi-Fi.
                            notWifiPlay = true;
                            mCompleteLayout.setVisibility(View.GONE);
                            mVideoTextureView.start();
                        }
                    }
                });

        // Both share buttons, in the top bar and on the overlay, lead to onShareVideo.
        RxView.clicks(findViewById(R.id.btn_share))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onShareVideo();
                    }
                });
        RxView.clicks(findViewById(R.id.share_image_btn))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onShareVideo();
                    }
                });

        // Switches the overlay to its end state: replay always shown, next only for a nonzero
        // nextId, Wi-Fi prompt hidden, controller gone.
        mVideoTextureView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                isPlayComplete = true;
                btnReplay.setVisibility(View.VISIBLE);
                btnNext.setVisibility(TypeParseUtil.parseInt(nextId) != 0 ? View.VISIBLE : View.GONE);
                btnContinue.setVisibility(View.GONE);
                wifiDesc.setVisibility(View.GONE);
                mCompleteLayout.setVisibility(View.VISIBLE);
                mediaController.setVisibility(View.GONE);
                mCompleteLayout.setClickable(true);
            }
        });
        // A comment id from the intent selects onRequestCur; otherwise the first page is requested
        // with the loading placeholder.
        if (TextUtils.isEmpty(getCommentId())) {
            onRequestFirst(true);
        } else {
            onRequestCur();
        }
    }

    private void onShareVideo() {
        if (mVideoTextureView != null) {
            // The video is paused even when the info has not arrived and the share is skipped.
            mVideoTextureView.pause();
        }
        // video info is not loaded yet
        if (videoInfo == null) {
            return;
        }
        new ShareBottomDialog.Builder(SchoolVideoActivity.this)
                .setShareData(ShareUtil.ShareModel.createSchoolMovieShareModel(videoInfo.token
                        , videoInfo.titleImage
                        , videoInfo.title
                        , videoInfo.videoDesc)).build();
    }

    private void onRequestFirst(boolean showLoading) {
        if (showLoading) {
            // With showLoading the list is first reduced to a single EmptyData(0) row, shown until
            // the presenter answers; refreshes pass false and keep the current rows.
            listData.clear();
            listData.add(new EmptyData(0));
            notifyDataSetChange();
        }
        getPresenter().onRequest(showLoading, getTrainingId());
    }

    private void onRequestCur() {
        // Passes the comment id from the intent and a fixed 1 along with the training id.
        getPresenter().onRequest(true, getTrainingId(), getCommentId(), 1);
    }

    @Override
    public void onSetVideo(SchoolVideoInfo schoolVideoInfo) {
        if (!isFirst) {
            return;
        }
        isFirst = false;
        // videoInfo and nextId are stored before the null view check, so sharing, liking and the
        // next button can use this response.
        videoInfo = schoolVideoInfo.videoInfo;
        nextId = schoolVideoInfo.videoInfo.nextId;
        if (mVideoTextureView == null) {
            return;
        }
        mTvTitleName.setText(schoolVideoInfo.videoInfo.title);
        AVOptions options = new AVOptions();
        String id = "";
        try {
            // Takes characters 5 to 20 of the key, 16 in all; a shorter or null key throws inside
            // the try and leaves id unset for the emptiness check, which closes the screen with a
            // toast.
            id = schoolVideoInfo.videoInfo.key.substring(5, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TPUtil.isStrEmpty(id)) {
            ToastUtils.show("视频出现了一点小问题～");
            finish();
            return;
        }
        // strTo16 hex-encodes the id and hexStr2Bytes decodes it back, so the player receives the
        // id's own bytes, e.g. "AB" becomes "4142" and then {0x41, 0x42}.
        options.setByteArray("drm-key", hexStr2Bytes(strTo16(id)));
        options.setInteger("prefer-format", 1);
        options.setInteger("mediacodec", 2);
        options.setInteger("accurate-seek", 1);
        int loglevel = 4;
        options.setInteger("log-level", loglevel);
        mVideoTextureView.setAVOptions(options);
        // Looping stays off; the completion overlay depends on the video reaching its end.
        mVideoTextureView.setLooping(false);
        // The video URL is passed through QiniuUtil.fixQiniuSecretVideoUrl before it reaches the
        // player.
        mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuSecretVideoUrl(schoolVideoInfo.videoInfo.videoUrl));
        // The header like state comes from hasLike == 1, and updateLikeHeartState stores it as the
        // icon's Boolean tag that the like button reads.
        updateLikeHeartState(videoInfo.hasLike == 1);
        setLikeCount(videoInfo.likeNum);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsManagement.isLogin()) {
                    Object tag = likeIcon.getTag();
                    // Only an unliked video (tag false) is liked. Count and icon change at once,
                    // before the presenter request, and the presenter receives the count from
                    // before the like. Later taps do nothing because the tag is now true.
                    if (tag instanceof Boolean && !(boolean) tag) {
                        int count = videoInfo.likeNum;
                        setLikeCount(count + 1);
                        updateLikeHeartState(true);
                        getPresenter().onRequestLike(count, getTrainingId());
                    }
                } else {
                    WelcomeActivity.openWelcome(view.getContext(), true);
                }
            }
        });
        // Off Wi-Fi the video is loaded but not started; the prompt's continue button starts it.
        if (!isWifi()) {
            notWifiPlayUI();
        } else {
            mVideoTextureView.start();
        }
    }

    /**
     * Turns the shared overlay into the Wi-Fi prompt: only continue and the description show, the
     * controller is hidden and the overlay is made clickable.
     */
    private void notWifiPlayUI() {
        mCompleteLayout.setVisibility(View.VISIBLE);
        mediaController.setVisibility(View.GONE);
        mCompleteLayout.setClickable(true);
        btnReplay.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnContinue.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLikeHeartState(boolean isLike) {
        if (isLike) {
            likeIcon.setImageResource(R.drawable.icon_zan_pre_44);
        } else {
            likeIcon.setImageResource(R.drawable.icon_zan_44);
        }
        // The Boolean tag doubles as the like state that the like button checks.
        likeIcon.setTag(isLike);
    }

    @Override
    public void setLikeCount(int count) {
        // Zero or negative counts hide the label; positive counts are formatted by
        // StringUtils.formatUnit.
        if (count > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(StringUtils.formatUnit(count));
        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * True only when an active network exists and is Wi-Fi; a missing ConnectivityManager or no
     * active network counts as not Wi-Fi.
     */
    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void onReply(final String targetId, String tips) {
        // A fresh dialog is built for each reply, titled with tips (the comment author's name when
        // called from CommentHolder) and bound to its own targetId; replyCommentSuccess dismisses
        // the latest one.
        mReplyInputDialog = new ReplayInputDialog(this, tips, new ReplayInputDialog.OnSubmitClickListener() {
            @Override
            public void onSubmit(ReplayInputDialog context, @NonNull String inputText) {
                int seconds = 0;
                if (mVideoTextureView != null) {
                    seconds = (int) mVideoTextureView.getCurrentPosition() / 1000;
                }
                // Sends the reply with the playback position in whole seconds, computed as for new
                // comments.
                getPresenter().replyComment(getTrainingId(), inputText, seconds, targetId);
            }
        });
        mReplyInputDialog.setMaxCount(100);
        mReplyInputDialog.show();
    }

    @Override
    public void postCommentSuccess() {
        // Reloads the first page without the loading placeholder so the new comment shows, then
        // closes the comment dialog.
        onRequestFirst(false);
        mCommentInputDialog.dismiss(true);
    }

    @Override
    public void replyCommentSuccess() {
        onRequestFirst(false);
        // Same reload as after a new comment, then closes the reply dialog.
        mReplyInputDialog.dismiss(true);
    }

    /**
     * Hex-encodes the string's bytes in the platform default charset, two uppercase digits per
     * byte, e.g. "A" (0x41) gives "41".
     */
    public static String strTo16(String s) {
        String str = "";
        char[] mChars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        byte[] bs = s.getBytes();
        for (byte b : bs) {
            // The high nibble is masked and shifted down to index the digit table, then the low
            // nibble follows.
            sb.append(mChars[(b & 0xF0) >> 4]);//高位的值要移位显示
            sb.append(mChars[(b & 0x0F)]);
        }
        str = sb.toString().trim();//trim()用来移除空格
        return str;
    }

    public static byte[] hexStr2Bytes(String src) {
        // Halves the length, so a trailing odd digit is dropped, e.g. "414" yields one byte.
        int l = src.length() / 2;
        System.out.println(l);
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            // Each pair is parsed by Byte.decode with a 0x prefix, which accepts 00 to 7F here; a
            // pair of 80 or above throws NumberFormatException.
            ret[i] = Byte.decode("0x" + src.substring(i * 2, i * 2 + 1) + src.substring(i * 2 + 1, i * 2 + 2)).byteValue();
        }
        return ret;
    }

    /**
     * Restores portrait: window and system UI fullscreen flags cleared, player back to the
     * 1080/1920 height, comment bar and list shown, full-screen button shown, fit button and title
     * hidden.
     */
    private void onPortraitChanged() {
        if (mVideoTextureView == null) {
            return;
        }
        cancelFullScreen();
        showSupportActionBar();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMovieLayout.getLayoutParams();
        layoutParams.height = (int)(ScreenUtil.getWidthPixels() * 1080 / 1920f);
        mMovieLayout.setLayoutParams(layoutParams);
        mCommentLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        mBtnFull.setVisibility(View.VISIBLE);
        mBtnFit.setVisibility(View.GONE);
        mTvTitleName.setVisibility(View.GONE);
    }

    /**
     * Landscape: fullscreen window and hidden system bars, player height set from
     * ScreenUtil.getWidthPixels(), list and comment bar hidden, fit button and title shown.
     */
    private void onLandscapeChanged() {
        if (mVideoTextureView == null) {
            return;
        }
        setFullScreen();
        hideSupportActionBar();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMovieLayout.getLayoutParams();
        layoutParams.height = ScreenUtil.getWidthPixels();
        mMovieLayout.setLayoutParams(layoutParams);
        refreshLayout.setVisibility(View.GONE);
        mCommentLayout.setVisibility(View.GONE);
        mBtnFull.setVisibility(View.GONE);
        mBtnFit.setVisibility(View.VISIBLE);
        mTvTitleName.setVisibility(View.VISIBLE);
    }

    /**
     * Only requests the orientation; the layout changes are made in onConfigurationChanged.
     */
    public void onFullScreen() {
        if (mVideoTextureView == null) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onFitScreen() {
        if (mVideoTextureView == null) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Any orientation other than portrait is handled as landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitChanged();
        } else {
            onLandscapeChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Checks the requested orientation rather than the current one, so after onFullScreen back
        // returns to portrait instead of finishing.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            onFitScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keep-screen-on flag is held only between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resumes only when onPause recorded that the video was playing, and clears the flag so it
        // happens once.
        if (mVideoTextureView != null && rePlay) {
            rePlay = false;
            mVideoTextureView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mVideoTextureView != null) {
            // Read before pause(), which would otherwise make isPlaying report false.
            rePlay = mVideoTextureView.isPlaying();
            mVideoTextureView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells EventBus subscribers the training id and whether the video reached its end; posted
        // on every destroy, including the one before opening the next video.
        EventBus.getDefault().post(new CourseLearnEvent(getTrainingId(), isPlayComplete));
        if(mVideoTextureView!=null) {
            mVideoTextureView.stopPlayback();
        }
        // Both dialogs are dismissed if they were ever created, since the activity is going away.
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
        }
        if (mReplyInputDialog != null) {
            mReplyInputDialog.dismiss();
        }
    }

    @TargetApi(14)
    public void hideSupportActionBar() {
        int uiOptions;
        // Below API 16 the system UI flags are left unchanged.
        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions =
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN;
            mLayout.setSystemUiVisibility(uiOptions);
        }
    }

    @TargetApi(14)
    public void showSupportActionBar() {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= 16) {
            // Starts from the current flags and clears only the five that hideSupportActionBar
            // sets, leaving any others.
            uiOptions = mLayout.getSystemUiVisibility();
            uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            mLayout.setSystemUiVisibility(uiOptions);
        }
    }

    public void setFullScreen() {
        // Passing FLAG_FULLSCREEN as both value and mask sets that one window flag and leaves the
        // others.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void cancelFullScreen() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setupRecyclerView(RecyclerView recyclerView) {
        // Installs a vertical LinearLayoutManager, the case the scroll listener in onCreate
        // handles first.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    public List<AbsRecyclerRegister> setupDataRegister() {
        // One register per data row class: SchoolVideoInfo header, Integer comment count,
        // SchoolVideoComment and Boolean for the no-comments row.
        return toList(
                new VideoInfoRegister(),
                new CommentCountRegister(),
                new CommentRegister(),
                new CommentNullRegister()
                );
    }

    protected List<AbsRecyclerRegister> toList(AbsRecyclerRegister... registers) {
        // Wraps the registers in a fixed-size list backed by the array.
        return Arrays.asList(registers);
    }

    private void onReport(String id) {
        // Opens the report screen for one comment id, typed as a school comment.
        ReportActivity.openReportContent(new ContextProxy(this), id, ReportContentType.SCHOOL_COMMENT);
    }

    /**
     * Likes the first comment with this id. It is replaced by the result of clone() with likeNum
     * raised by one and hasLike set to 1, rather than edited in place, and the diff compares those
     * two fields to decide whether to rebind. The like request is subscribed without callbacks; an
     * id not in listData does nothing.
     */
    private void onLike(String id) {
        for (Object item : listData) {
            if (item instanceof SchoolVideoComment) {
                SchoolVideoComment comment = (SchoolVideoComment) item;
                if (comment.id.equals(id)) {
                    SchoolVideoComment targetData = comment.clone();
                    targetData.likeNum++;
                    targetData.hasLike = 1;
                    listData.set(listData.indexOf(item), targetData);
                    notifyDataSetChange();
                    RepositoryProvider.providerSchoolRepository().likeTrainingComment(id).subscribe();
                    return;
                }
            }
        }
    }

    /**
     * Chooses the next-page source from the last real row: after a comment, the presenter fetches
     * the comments that follow its id; with no row or any other row class an empty list comes
     * back, which ends paging.
     */
    protected Observable<List<Object>> createRequest(@Nullable final Object lastData, final int page) {
        if (lastData == null) {
            return Observable.just(Collections.emptyList());
        }
        if (lastData instanceof SchoolVideoComment) {
            //TODO page 字段可能不起作用
            return getPresenter().onRequestCommentNext(getTrainingId(), ((SchoolVideoComment) lastData).id);
        }
        return Observable.just(Collections.emptyList());
    }

    private void invokeLoadNextPage() {
        if (!isLoadMoreDoing) {
            isLoadMoreDoing = true;
            // Reads the adapter's rows, which match listData after the last notifyDataSetChange.
            final List data = mAdapter.getData();
            Object lastData = null;
            if (data != null && data.size() > 0) {
                // Scans from the end past placeholders, e.g. [info, count, c1, c2, Loadmore] gives
                // c2.
                for (int i = data.size() - 1; i >= 0; i--) {
                    Object obj = data.get(i);
                    if (obj instanceof LoadmoreData || obj instanceof EmptyData) {
                        continue;
                    }
                    lastData = obj;
                    break;
                }
            }
            loadNextPageData(lastData);
        }
    }

    @Override
    public void loadFirstPageData(boolean show, List<Object> list) {
        mLoadingLayout.setVisibility(View.GONE);
        // Resets paging so the next page request starts from page 2.
        currentPage = 1;

        if (!show) {
            // A refresh was in progress, so its spinner stops here; initial loads have no spinner.
            refreshLayout.setRefreshing(false);
        }
        listData.clear();
        // A non-empty first page gets a loading footer and re-enables paging; an empty one gets
        // EmptyData(2) and no footer, so the scroll listener never pages.
        if (!list.isEmpty()) {
            listData.addAll(list);
            listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING));
            isLoadMoreDoing = false;
        } else {
            listData.add(new EmptyData(2));
        }
        notifyDataSetChange();
    }

    @Override
    public void loadFirstFail(boolean show) {
        // Shows the full-screen overlay in its failure state, whose retry calls the presenter
        // again.
        mLoadingLayout.setComicLoading(1, 0, 0);
        mLoadingLayout.setVisibility(View.VISIBLE);
        // An initial load also replaces the rows with EmptyData(1); a failed refresh only stops
        // the spinner and keeps the rows.
        if (show) {
            listData.clear();
            listData.add(new EmptyData(1));
            notifyDataSetChange();
        } else {
            refreshLayout.setRefreshing(false);
        }
        isLoadMoreDoing = false;
    }

    /**
     * currentPage only counts pages for createRequest. It is reset to 1 on a first-page load and
     * stepped back when a page fails, so the error footer's retry asks for the failed page again.
     */
    private void loadNextPageData(@Nullable Object lastData) {
        // Raised before the request so createRequest receives the number of the page being
        // fetched.
        currentPage++;
        createRequest(lastData, currentPage)
                .compose(this.<List<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> result) {
                        isLoadMoreDoing = false;
                        // The footer is removed, the results are appended, and a new loading
                        // footer is added only when results came back; an empty page leaves no
                        // footer, so paging stops.
                        if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                            listData.remove(listData.size() - 1);
                        }
                        listData.addAll(result);
                        if (!result.isEmpty()) {
                            listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING));
                        }
                        notifyDataSetChange();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        currentPage--;
                        // On failure the loading footer becomes an error footer, which the scroll
                        // listener still treats as a paging trigger.
                        if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                            listData.remove(listData.size() - 1);
                        }
                        listData.add(new LoadmoreData(LoadmoreData.STATE_ERROR));
                        isLoadMoreDoing = false;
                        notifyDataSetChange();
                    }
                });
    }

    protected void notifyDataSetChange() {
        ArrayList<Object> oldData = mAdapter.getData();
        // The diff is computed against the adapter's current rows before clearData, then the
        // adapter takes listData's contents and receives only the changed positions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DataDiffCallback(oldData, listData));
        mAdapter.clearData();
        mAdapter.addDataList(listData);
        diffResult.dispatchUpdatesTo(mAdapter);
    }

    /**
     * Header row for a SchoolVideoInfo: author avatar, identity and nickname, video description,
     * and the avatar opens the author's page.
     */
    private class VideoInfoRegister extends AbsSingleRecyclerRegister<SchoolVideoInfo>  {

        VideoInfoRegister() {
            super(R.layout.item_schcool_detail);
        }

        @Override
        public Class<? extends SchoolVideoInfo> getDataClass() {
            return SchoolVideoInfo.class;
        }

        @Override
        public BaseRecyclerHolder<SchoolVideoInfo> onCreateHolder(View itemView, int typePosition) {
            return new VideoInfoHolder(itemView, typePosition);
        }

        private class VideoInfoHolder extends BaseRecyclerHolder<SchoolVideoInfo> {

            private UserAvatar userAvatar;
            private TextView name;
            private TextView desc;

            VideoInfoHolder(View itemView, int typePosition) {
                super(itemView, typePosition);
                userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                name = (TextView) itemView.findViewById(R.id.user_name);
                desc = (TextView) itemView.findViewById(R.id.tv_desc);
            }

            @Override
            public void setData(final SchoolVideoInfo data) {
                super.setData(data);
                // A null header keeps whatever the reused row last showed.
                if (data == null) {
                    return;
                }
                // Uses the avatar image for the 81 size and draws it without the VIP mark.
                userAvatar.setUserAvatar(false, TPUtil.parseAvatarForSize81(data.userInfo.avatar));
                userAvatar.setIdentity(data.userInfo.identityLevel);
                name.setText(data.userInfo.nickname);
                desc.setText(data.videoInfo.videoDesc);
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnotherNewActivity.open(view.getContext(), data.userInfo.id);
                    }
                });
            }
        }
    }

    /**
     * Row for the comment count, shown as the Integer value in parentheses after the label.
     */
    private class CommentCountRegister extends AbsSingleRecyclerRegister<Integer>  {

        CommentCountRegister() {
            super(R.layout.item_school_comment_count);
        }

        @Override
        public Class<? extends Integer> getDataClass() {
            return Integer.class;
        }

        @Override
        public BaseRecyclerHolder<Integer> onCreateHolder(View itemView, int typePosition) {
            return new CommentCountHolder(itemView, typePosition);
        }

        private class CommentCountHolder extends BaseRecyclerHolder<Integer> {

            private TextView count;

            CommentCountHolder(View itemView, int typePosition) {
                super(itemView, typePosition);
                count = (TextView) itemView.findViewById(R.id.tv_count);
            }

            @Override
            public void setData(Integer data) {
                super.setData(data);
                String str = "交流讨论(" + data + ")";
                count.setText(str);
            }
        }
    }

    /**
     * Row for one SchoolVideoComment with author, message, an optional quoted reply, time, like
     * count, report and reply actions.
     */
    private class CommentRegister extends AbsSingleRecyclerRegister<SchoolVideoComment>  {

        CommentRegister() {
            super(R.layout.item_school_comment);
        }

        @Override
        public Class<? extends SchoolVideoComment> getDataClass() {
            return SchoolVideoComment.class;
        }

        @Override
        public BaseRecyclerHolder<SchoolVideoComment> onCreateHolder(View itemView, int typePosition) {
            return new CommentHolder(itemView, typePosition);
        }

        private class CommentHolder extends BaseRecyclerHolder<SchoolVideoComment> {

            private UserAvatar userAvatar;
            private UserLevelView userLevel;
            private TextView name;
            private TextView message;
            private TextView replyName;
            private TextView replyMessage;
            private TextView time;
            private TextView report;
            private TextView like;

            private HtmlStringBuilder builder;

            /**
             * Looks up the child views once per holder; setData only fills them.
             */
            CommentHolder(View itemView, int typePosition) {
                super(itemView, typePosition);
                userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                userLevel = (UserLevelView) itemView.findViewById(R.id.user_level);
                name = (TextView) itemView.findViewById(R.id.user_name);
                message = (TextView) itemView.findViewById(R.id.tv_desc);
                replyName = (TextView) itemView.findViewById(R.id.comment_user_name);
                replyMessage = (TextView) itemView.findViewById(R.id.comment_desc);
                time = (TextView) itemView.findViewById(R.id.tv_time);
                report = (TextView) itemView.findViewById(R.id.tv_report);
                like = (TextView) itemView.findViewById(R.id.like);

                // One HtmlStringBuilder per holder, reused for every bind.
                builder = new HtmlStringBuilder();
            }

            @Override
            public void setData(final SchoolVideoComment data) {
                super.setData(data);
                // The avatar shows the VIP mark when isVip is 1.
                userAvatar.setUserAvatar(data.isVip == 1, TPUtil.parseAvatarForSize50(data.avatar));
                userAvatar.setIdentity(data.identityLevel);
                userLevel.setLevel(data.userLevel);
                name.setText(data.name);
                message.setText(data.message);
                // Reply fields show only when the comment carries replyData and are hidden
                // otherwise, because holders are reused across comments.
                if (data.replyData != null) {
                    replyName.setVisibility(View.VISIBLE);
                    replyMessage.setVisibility(View.VISIBLE);
                    replyName.setText(data.replyData.getNickname());
                    replyMessage.setText(data.replyData.getMessage());
                } else {
                    replyName.setVisibility(View.GONE);
                    replyMessage.setVisibility(View.GONE);
                }
                time.setText(data.time);
                Drawable image = null;
                // hasLike 0 and 1 choose the icon and the count colour; any other value keeps the
                // previous drawable and gives empty text, since nothing is appended.
                if (data.hasLike == 0) {
                    image = ContextCompat.getDrawable(like.getContext(), R.drawable.icon_zan32);
                    if (image != null) {
                        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    }
                    builder.appendColorStr("#bdbdbd", String.valueOf(data.likeNum));
                } else if (data.hasLike == 1) {
                    image = ContextCompat.getDrawable(like.getContext(), R.drawable.icon_zan_pre32);
                    if (image != null) {
                        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    }
                    builder.appendColorStr("#fc9076", String.valueOf(data.likeNum));
                }
                if (image != null) {
                    like.setCompoundDrawables(image, null, null, null);
                    // The icon sits left of the count with 5 dp between them.
                    like.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
                }
                like.setText(builder.build());
                // Cleared after each build so the next bind starts with empty text.
                builder.clear();
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the holder's bound data at click time; only an unliked comment
                        // goes to onLike, and the rebind after it shows hasLike 1, so repeated
                        // taps don't like twice.
                        if (getData().hasLike == 0) {
                            onLike(data.id);
                        }
                    }
                });
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReport(data.id);
                    }
                });
                // Tapping the row opens a reply to this comment, addressed by its id with the
                // author's name as the dialog tips.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReply(data.id, data.name);
                    }
                });
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnotherNewActivity.open(view.getContext(), data.userId);
                    }
                });
            }
        }
    }

    /**
     * Row for a Boolean item; it has a fixed layout and binds no data.
     */
    private class CommentNullRegister extends AbsSingleRecyclerRegister<Boolean>  {

        CommentNullRegister() {
            super(R.layout.item_school_comment_null);
        }

        @Override
        public Class<? extends Boolean> getDataClass() {
            return Boolean.class;
        }

        @Override
        public BaseRecyclerHolder<Boolean> onCreateHolder(View itemView, int typePosition) {
            return new CommentNullHolder(itemView, typePosition);
        }

        private class CommentNullHolder extends BaseRecyclerHolder<Boolean> {

            CommentNullHolder(View itemView, int typePosition) {
                super(itemView, typePosition);
            }
        }
    }

    /**
     * Full-width placeholder row whose state goes to ComicLoadingWidget.setComicLoading:
     * onRequestFirst uses 0, loadFirstFail 1 and an empty first page 2.
     */
    private class EmptyData extends PlaceHolderData {

        final int state;

        EmptyData(int state) {
            super(R.layout.item_empty);
            this.state = state;
        }
    }

    private class EmptyItemRegister extends AbsSingleRecyclerRegister<EmptyData> {

        EmptyItemRegister() {
            super(R.layout.item_empty);
        }

        @Override
        public Class<? extends EmptyData> getDataClass() {
            return EmptyData.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<EmptyData> holder, EmptyData data) {
            super.bindData(holder, data);
            // Only when the row view is a ComicLoadingWidget: it spans all columns of a staggered
            // grid, retries with onRequestFirst(true), and shows data.state.
            if (holder.itemView instanceof ComicLoadingWidget) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                ComicLoadingWidget emptyView = (ComicLoadingWidget) (holder.itemView);
                emptyView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
                    @Override
                    public void onLoadingAgain(View view) {
                        onRequestFirst(true);
                    }
                });
                emptyView.setComicLoading(data.state, 0, 0);
            }
        }
    }

    /**
     * Footer row that triggers paging; STATE_LOADING while more pages may follow, STATE_ERROR
     * after a failed page.
     */
    private class LoadmoreData extends PlaceHolderData {

        static final int STATE_LOADING = 0;
        static final int STATE_ERROR = 1;
        final int state;

        LoadmoreData(int state) {
            super(R.layout.item_load_more);
            this.state = state;
        }
    }

    private class LoadmoreItemRegister extends AbsSingleRecyclerRegister<LoadmoreData> {

        LoadmoreItemRegister() {
            super(R.layout.item_load_more_view);
        }

        @Override
        public Class<? extends LoadmoreData> getDataClass() {
            return LoadmoreData.class;
        }

        @Override
        public BaseRecyclerHolder<LoadmoreData> onCreateHolder(View itemView, int typePosition) {
            return new LoadmoreHolder(itemView, typePosition);
        }

        private class LoadmoreHolder extends BaseRecyclerHolder<LoadmoreData> {
            private JumpingLoadingView animView;
            private TextView loadingText;

            LoadmoreHolder(View itemView, int typePosition) {
                super(itemView, typePosition);
                animView = (JumpingLoadingView) itemView.findViewById(R.id.av_anim);
                loadingText = (TextView) itemView.findViewById(R.id.tv_msg);
            }

            @Override
            public void setData(LoadmoreData data) {
                super.setData(data);
                // Makes the footer span every column in a staggered grid.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                // Any state other than the two constants falls to the third text.
                if (data.state == LoadmoreData.STATE_LOADING) {
                    loadingText.setText("加载中 (╯▽╰)");
                } else if (data.state == LoadmoreData.STATE_ERROR) {
                    loadingText.setText("加载失败...");
                } else {
                    loadingText.setText("正在加载...");
                }
            }
        }
    }

    /**
     * Compares the adapter's rows with listData for DiffUtil: two placeholders of the same class
     * are one item whose contents match only when their states are equal; other rows go to
     * isDataItemTheSame and isDataItemContentsTheSame.
     */
    private class DataDiffCallback extends DiffUtil.Callback {
        private final List<Object> oldList;
        private final List<Object> newList;

        DataDiffCallback(List<Object> oldList, List<Object> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Positions past the end read as null, which the helpers treat as different items.
            final Object oldItem = oldList.size() > oldItemPosition ? oldList.get(oldItemPosition) : null;
            final Object newItem = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
            if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                return true;
            } else if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                return true;
            }
            return isDataItemTheSame(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final Object oldItem = oldList.size() > oldItemPosition ? oldList.get(oldItemPosition) : null;
            final Object newItem = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
            if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                return ((EmptyData) oldItem).state == ((EmptyData) newItem).state;
            } else if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                return ((LoadmoreData) oldItem).state == ((LoadmoreData) newItem).state;
            }
            return isDataItemContentsTheSame(oldItem, newItem);
        }
    }

    /**
     * Headers match by video id and comments by comment id, and any two Integer rows are the same
     * item. Boolean rows and mixed classes fall through to false, so the diff treats them as
     * removed and re-added.
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SchoolVideoInfo && newItem instanceof SchoolVideoInfo) {
            String oldVideoId = ((SchoolVideoInfo) oldItem).videoInfo.id;
            String newVideoId = ((SchoolVideoInfo) newItem).videoInfo.id;
            return TextUtils.equals(oldVideoId, newVideoId);
        } else if (oldItem instanceof SchoolVideoComment && newItem instanceof SchoolVideoComment) {
            String oldCommentId = ((SchoolVideoComment) oldItem).id;
            String newCommentId = ((SchoolVideoComment) newItem).id;
            return TextUtils.equals(oldCommentId, newCommentId);
        } else if (oldItem instanceof Integer && newItem instanceof Integer) {
            return true;
        }
        return false;
    }

    /**
     * Video headers are rebound only when the avatar or nickname changes, and comments only when
     * likeNum or hasLike changes. Integer count rows compare as equal only when their values match.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SchoolVideoInfo && newItem instanceof SchoolVideoInfo) {
            // Both headers must carry userInfo, since its avatar and nickname are read on both
            // sides.
            return TextUtils.equals(((SchoolVideoInfo) oldItem).userInfo.avatar, ((SchoolVideoInfo) newItem).userInfo.avatar) &&
                    TextUtils.equals(((SchoolVideoInfo) oldItem).userInfo.nickname, ((SchoolVideoInfo) newItem).userInfo.nickname);
        } else if (oldItem instanceof SchoolVideoComment && newItem instanceof SchoolVideoComment) {
            return ((SchoolVideoComment) oldItem).likeNum == ((SchoolVideoComment) newItem).likeNum &&
                    ((SchoolVideoComment) oldItem).hasLike == ((SchoolVideoComment) newItem).hasLike;
        } else if (oldItem instanceof Integer && newItem instanceof Integer) {
            // Compares the boxed values, e.g. 12 and 13 rebind the count row while 12 and 12 do
            // not.
            return oldItem.equals(newItem);
        }
        return false;
    }
}
