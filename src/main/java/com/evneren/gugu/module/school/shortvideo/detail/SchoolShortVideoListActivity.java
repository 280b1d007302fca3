/*
 * Shows a full-screen, vertically paged list of short videos and plays the page that settles into
 * view. The presenter loads the videos first, and only then is the list built. After that, the
 * presenter's list is the one shared store: like, follow and comment-count changes replace an
 * entry with an edited copy, then update the current page's view through the adapter. Playback is
 * gated on a Wi-Fi check, and a one-time prompt can allow mobile data. A reusable bottom sheet
 * holds the comments, and login-checked input dialogs post comments and replies.
 */
package com.evneren.gugu.module.school.shortvideo.detail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.beginner.SlideVideoGuide;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.school.SchoolShortVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.shortvideo.event.RefreshCommentCountEvent;
import com.evneren.gugu.module.search.SearchResultEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives presenter callbacks and EventBus events. Every view field except the loading widget
 * stays null until the first data arrives, which is why lifecycle and event methods null-check the
 * adapter.
 */
public class SchoolShortVideoListActivity extends MvpActivity<SchoolShortVideoListPresenter> implements SchoolShortVideoListPresenter.View {

    private RecyclerView mVideoList;
    private SchoolShortVideoListAdapter mShortVideoListAdapter;
    private ComicLoadingWidget mLoadingLayout;
    private SchoolBottomListCommentLayout bottomListCommentLayout;
    private UserFollowUserApi userFollowUserApi;
    /**
     * Static, so it lasts across instances for the life of the process. It is set true whenever
     * the mobile-data prompt is shown, and the shown code never resets it, so the automatic
     * prompts appear at most once per process.
     */
    public static boolean showWifi = false;
    /**
     * Also process-wide. It becomes true only when the user confirms the prompt, and after that
     * playback starts on any network.
     */
    public static boolean withOutWifi = false;
    /**
     * Written from posted runnables. When a comment id is passed on open, it is cleared so the
     * video doesn't autoplay under the comment sheet.
     */
    private volatile boolean mShouldPlay = true;
    /**
     * Adapter position of the page now playing. It starts at -1 so the first valid position always
     * counts as a change.
     */
    private int mCurrentPosition = -1;
    /**
     * Position captured by the last comment-sheet open from a video. Both submit handlers read it
     * when the comment is sent, not when the dialog opens.
     */
    private int mCurSecond;
    private static final String DISCUSSION_ID = "discussion_id";
    private static final String LOAD_TYPE = "load_type";
    private static final String LOCATION_COMMENT_ID = "location_comment_Id";

    /**
     * Opens the screen with a caller-chosen load type. Any value other than 0 lets the list page
     * forward near its end.
     */
    public static void open(Context context, String discussionId, int load_type) {
        Intent intent = new Intent(context, SchoolShortVideoListActivity.class);
        intent.putExtra(DISCUSSION_ID, discussionId);
        intent.putExtra(LOAD_TYPE, load_type);
        context.startActivity(intent);
    }

    /**
     * Opens at a specific comment and forces load type 0, so this entry never loads further pages.
     */
    public static void open(Context context, String discussionId, String locationCommentId) {
        Intent intent = new Intent(context, SchoolShortVideoListActivity.class);
        intent.putExtra(DISCUSSION_ID, discussionId);
        intent.putExtra(LOAD_TYPE, 0);
        intent.putExtra(LOCATION_COMMENT_ID, locationCommentId);
        context.startActivity(intent);
    }

    /**
     * Returns null when the extra is absent, and "" only when there is no intent.
     */
    private String getTrainingId() {
        if (getIntent() != null) {
            return getIntent().getStringExtra(DISCUSSION_ID);
        }
        return "";
    }

    /**
     * Falls back to 1 when the extra is missing, which leaves paging enabled.
     */
    private int getLoadType() {
        if (getIntent() != null) {
            return getIntent().getIntExtra(LOAD_TYPE, 1);
        }
        return 1;
    }

    @NonNull
    @Override
    protected SchoolShortVideoListPresenter createPresenter() {
        return new SchoolShortVideoListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and before the status bar overlay is applied.
        setContentView(R.layout.activity_school_short_video_list);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        // Registering here delivers any pending sticky search event right away, before the list
        // data exists.
        EventBus.getDefault().register(this);
        userFollowUserApi = new UserFollowUserApi(this);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingLayout.setComicLoading(0, 0, 0);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Retrying repeats the first request with the same id and load type. On success
                // onSetVideoData builds the list.
                getPresenter().getDiscussionInfo(getTrainingId(), getLoadType());
            }
        });
        // throttleFirst drops repeat taps within 500 ms, and bindToLifecycle ends the subscription
        // with the activity.
        RxView.clicks(findViewById(R.id.btn_back)).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onBackPressed();
            }
        });
        // Nothing else is built yet. The list is set up in onSetVideoData, and the error state
        // comes from onGetDiscussionError.
        getPresenter().getDiscussionInfo(getTrainingId(), getLoadType());
    }

    /**
     * Called from onSetVideoData after the presenter holds data.
     */
    private void initView() {
        mVideoList = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mVideoList.setLayoutManager(linearLayoutManager);
        mVideoList.setHasFixedSize(true);
        // PagerSnapHelper makes each fling settle on exactly one full-height item, so a single
        // item is completely visible when scrolling stops.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mVideoList);
        mShortVideoListAdapter = new SchoolShortVideoListAdapter(new SchoolShortVideoListAdapter.SchoolShortVideoCallback() {
            @Override
            public void onClickLike(String videoId) {
                // Optimistic update that runs before the request is sent. For example, likeNum 7
                // becomes 8 and hasLike becomes 1. Only the first entry with that id changes.
                for (Object object : getPresenter().getListData()) {
                    if (object instanceof SchoolShortVideoInfo) {
                        if (((SchoolShortVideoInfo) object).id.equals(videoId)) {
                            SchoolShortVideoInfo info = ((SchoolShortVideoInfo) object).duplicate();
                            info.hasLike = 1;
                            info.likeNum += 1;
                            // Swaps in the copy by index, which keeps the list size unchanged
                            // during the loop.
                            getPresenter().getListData().set(getPresenter().getListData().indexOf(object), info);
                            break;
                        }
                    }
                }
                getPresenter().addDiscussionLike(videoId);
            }

            @Override
            public void onClickFollow(String userId, int followType) {
                // The callbacks below match the adapter's current video id, not userId. So only
                // the visible video's entry changes here, while the search event updates every
                // video by the user.
                userFollowUserApi.followOne(userId, String.valueOf(followType), new UserFollowUserApi.iUserFollowUserCallback() {
                    @Override
                    public void onFollow() {
                        AnalyticsUtil.trackEvent("sy165");
                        if (mShortVideoListAdapter != null) {
                            for (Object object : getPresenter().getListData()) {
                                if (object instanceof SchoolShortVideoInfo) {
                                    if (((SchoolShortVideoInfo) object).id.equals(mShortVideoListAdapter.getCurVideoId())) {
                                        SchoolShortVideoInfo info = ((SchoolShortVideoInfo) object).duplicate();
                                        info.userInfo.hasFollow = 1;
                                        getPresenter().getListData().set(getPresenter().getListData().indexOf(object), info);
                                        mShortVideoListAdapter.setCurVideoViewFollow();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onUnFollow() {
                        if (mShortVideoListAdapter != null) {
                            for (Object object : getPresenter().getListData()) {
                                if (object instanceof SchoolShortVideoInfo) {
                                    if (((SchoolShortVideoInfo) object).id.equals(mShortVideoListAdapter.getCurVideoId())) {
                                        SchoolShortVideoInfo info = ((SchoolShortVideoInfo) object).duplicate();
                                        info.userInfo.hasFollow = 0;
                                        getPresenter().getListData().set(getPresenter().getListData().indexOf(object), info);
                                        mShortVideoListAdapter.setCurVideoViewUnFollow();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFollowUserAlerts(Alerts alerts) {
                    }
                });
            }

            @Override
            public void onClickUser(String userId) {
                AnalyticsUtil.trackEvent("sy164");
                AnotherNewActivity.open(SchoolShortVideoListActivity.this, userId);
            }

            @Override
            public void onClickShare(String title, String cover, String link) {
                onShare(title, cover, link);
            }

            @Override
            public void onClickComment(String discussionId, int second) {
                AnalyticsUtil.trackEvent("sy167");
                // Keeps the playback second for a comment sent from this sheet.
                mCurSecond = second;
                showBottomListComment(discussionId, "");
            }

            @Override
            public void onCheckWifi() {
                // Prompts only if no prompt was shown in this process and the network isn't Wi-Fi.
                // It pauses first so nothing plays behind the dialog.
                if (!showWifi && !isWifi()) {
                    if (mShortVideoListAdapter != null) {
                        mShortVideoListAdapter.pauseCurVideoView();
                    }
                    showIsNotWifi();
                }
            }

            @Override
            public void onClickCommentDetail(String discussionId, String locationCommentId, int second) {
                mCurSecond = second;
                showBottomListComment(discussionId, locationCommentId);
            }

            @Override
            public void onShowGuide() {
                SlideVideoGuide.show(getWindow().getDecorView());
            }

            @Override
            public void onShowWifi() {
                showIsNotWifi();
            }
        });
        // The adapter reads the presenter's list, so both work on the same entries that the
        // callbacks replace.
        mShortVideoListAdapter.notifyDataSetChange(getPresenter().getListData());
        mVideoList.setAdapter(mShortVideoListAdapter);
        // Playback follows scroll idle events, not item binding.
        mVideoList.addOnScrollListener(mOnScrollListener);
        // Read straight from the intent with no null check, unlike the getters above.
        String locationCommentId = getIntent().getStringExtra(LOCATION_COMMENT_ID);
        if (!TextUtils.isEmpty(locationCommentId)) {
            mShouldPlay = false;
            showBottomListComment(getTrainingId(), locationCommentId);
        }
        // Plays automatically only on Wi-Fi, or after an earlier prompt in this process was both
        // shown and accepted. Posting waits for the first layout pass, so the completely visible
        // position and the tagged item view exist when startCurVideoView looks them up.
        if (mShouldPlay && (isWifi()||(showWifi && withOutWifi))) {
            mVideoList.post(new Runnable() {
                @Override
                public void run() {
                    startCurVideoView();
                    mShouldPlay = false;
                }
            });
        } else {
            // When autoplay is skipped, the adapter still gets resumeVideoView after layout.
            mVideoList.post(new Runnable() {
                @Override
                public void run() {
                    if (mShortVideoListAdapter != null) {
                        mShortVideoListAdapter.resumeVideoView();
                    }
                }
            });
        }
        // Runs after the autoplay decision. On mobile data with no earlier prompt, this is where
        // the first prompt appears.
        if (!isWifi() && !showWifi) {
            showIsNotWifi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake only while the activity is in the foreground. onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is null if the data hasn't loaded yet, so the lifecycle methods below skip
        // the video calls until then.
        if (mShortVideoListAdapter != null) {
            mShortVideoListAdapter.resumeVideoView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mShortVideoListAdapter != null) {
            mShortVideoListAdapter.pauseCurVideoView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mShortVideoListAdapter != null) {
            mShortVideoListAdapter.stopCurVideoView();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // IDLE comes after the snap helper has settled on a page. Drags and settling in
            // between don't trigger playback.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                startCurVideoView();
            }
        }
    };

    private void startCurVideoView() {
        // Returns -1 when no item is completely visible. With pager snapping, this is normally the
        // single page on screen.
        int position = ((LinearLayoutManager) mVideoList.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // Repeated idle events on the same page do nothing, so the current video isn't restarted.
        if (position >= 0 && mCurrentPosition != position) {
            mShortVideoListAdapter.stopCurVideoView();
            mCurrentPosition = position;
            // findViewWithTag compares tags with equals, so the adapter must tag each item view
            // with its Integer position.
            final View view = mVideoList.findViewWithTag(mCurrentPosition);
            if (view != null) {
                SchoolShortVideoListAdapter.SchoolShortVideoHolder holder = (SchoolShortVideoListAdapter.SchoolShortVideoHolder) mVideoList.getChildViewHolder(view);
                mShortVideoListAdapter.setCurViewHolder(holder);
                // On Wi-Fi or with mobile data allowed, it starts playback and reports the play
                // for that video id. Otherwise only resumeVideoView is called.
                if (isWifi() || withOutWifi) {
                    mShortVideoListAdapter.startCurVideoView();
                    getPresenter().playDiscussion(mShortVideoListAdapter.getCurVideoId());
                } else {
                    mShortVideoListAdapter.resumeVideoView();
                }
                // Asks for the next page when the last loaded item becomes current. For example,
                // with 10 items, reaching index 9 requests more, using the current video id as the
                // cursor, if the presenter reports more and the load type isn't 0.
                if (getPresenter().isHasNext() && getLoadType() != 0
                        && mCurrentPosition == getPresenter().getListData().size() - 1) {
                    getPresenter().getDiscussionNext(mShortVideoListAdapter.getCurVideoId(), getLoadType());
                }
            }
        }
    }

    private void onShare(String title, String cover, String link) {
        // The share dialog is tied to the video now playing, not to the item whose share button
        // was pressed.
        new ShareAndSubscribeDialog.Builder(this)
                .setRefData(ShareAndSubscribeDialog.RefData.fromVideo(mShortVideoListAdapter.getCurVideoId()))
                .setShareData(ShareUtil.ShareModel.createSchoolShortVideoShareModel(title, cover, link))
                .build();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open comment sheet first, and only a second back press leaves the screen.
        if (bottomListCommentLayout != null && bottomListCommentLayout.isShown()) {
            bottomListCommentLayout.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Uses the application context, so it can be called statically. Only an active TYPE_WIFI
     * network counts, and no network, or any other type, returns false.
     */
    public static boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppUtils.getApplication().getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void showIsNotWifi() {
        // Set before the dialog is shown, so the automatic prompts in initView and onCheckWifi
        // won't appear again, whatever the answer.
        showWifi = true;
        CommonDialog.setView(this, "当前非wifi环境，是否使用流量观看？", "观看", "取消", new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                // Only the confirm button has a callback. On cancel, the current video stays
                // paused and withOutWifi stays false.
                withOutWifi = true;
                mShortVideoListAdapter.rePlayCurVideoView();
                // rePlayCurVideoView covers the current page. startCurVideoView only does anything
                // if the completely visible position has changed.
                startCurVideoView();
            }
        });
    }

    private void showBottomListComment(@NonNull final String discussionId, @Nullable String locationCommentId) {
        if (mShortVideoListAdapter != null) {
            // Pauses so the video doesn't play behind the sheet. The dismiss callback below
            // restarts it.
            mShortVideoListAdapter.pauseCurVideoView();
        }
        // Built once and then reused for every video. The dismiss callback is attached once, at
        // creation.
        if (bottomListCommentLayout == null) {
            bottomListCommentLayout = new SchoolBottomListCommentLayout(this);
            bottomListCommentLayout.setDismissCallback(new SchoolBottomListCommentLayout.DismissCallback() {
                @Override
                public void onDismiss() {
                    // On dismiss, it replays only when the same network rule used for playback
                    // allows it. Otherwise the video stays paused.
                    if (mShortVideoListAdapter != null && (isWifi() || withOutWifi)) {
                        mShortVideoListAdapter.rePlayCurVideoView();
                    }
                }
            });
        }
        // Attaches the sheet over the content view at full size the first time only, so repeat
        // opens don't add it twice.
        if (bottomListCommentLayout.getParent() == null) {
            ViewGroup decor = findViewById(android.R.id.content);
            decor.addView(bottomListCommentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bottomListCommentLayout.setDiscussionId(discussionId);
        // null or "" is passed when no specific comment should be located.
        bottomListCommentLayout.setLocationCommentId(locationCommentId);
        // Reloads for the newly set ids before showing, so the sheet doesn't display the previous
        // video's comments.
        bottomListCommentLayout.reload();
        bottomListCommentLayout.show();
    }

    public void onClickComment(@NonNull final String discussionId) {
        // Logged-out users go to the welcome screen and no input dialog opens.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(SchoolShortVideoListActivity.this, false);
        } else {
            ReplayInputDialog dialog = new ReplayInputDialog(this,
                    new ReplayInputDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmit(final ReplayInputDialog dialog, @NonNull String content) {
                            int second = mCurSecond;
                            RepositoryProvider.providerSchoolRepository()
                                    .publishCommentByDiscussion(discussionId, content, second, "")
                                    .compose(bindLoadingAndLife(null, false))
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object o) {
                                            AnalyticsUtil.trackEvent("sy169");
                                            dialog.dismiss();
                                            if (bottomListCommentLayout != null) {
                                                // Refreshes the open sheet so the new comment
                                                // appears.
                                                bottomListCommentLayout.refresh();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                        }
                                    });
                        }
                    }
            );
            dialog.setMaxCount(100);
            dialog.show();
        }
    }

    /**
     * Same flow as onClickComment, with the replied-to comment id and an input hint. On failure it
     * also logs the error, and it tracks no analytics event.
     */
    public void onClickReply(@NonNull final String discussionId, @NonNull final String replyToCommentId, String hint) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(SchoolShortVideoListActivity.this, false);
        } else {
            ReplayInputDialog dialog = new ReplayInputDialog(SchoolShortVideoListActivity.this, hint,
                    new ReplayInputDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmit(final ReplayInputDialog dialog, @NonNull String content) {
                            int second = mCurSecond;
                            RepositoryProvider.providerSchoolRepository()
                                    .publishCommentByDiscussion(discussionId, content, second, replyToCommentId)
                                    .compose(bindLoadingAndLife(null, false))
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object o) {
                                            dialog.dismiss();
                                            if (bottomListCommentLayout != null) {
                                                bottomListCommentLayout.refresh();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogUtils.e(throwable);
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                        }
                                    });
                        }
                    }
            );
            // The same 100-character limit as top-level comments.
            dialog.setMaxCount(100);
            dialog.show();

        }
    }

    /**
     * Sticky and on the main thread, so an event posted while this screen wasn't registered is
     * delivered when it registers.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSearchKeywordEvent(SearchResultEvent event) {
        // Only a non-empty String user id is handled. Any other event returns before
        // removeStickyEvent, so it stays sticky.
        if (!(event.getData() instanceof String) || TextUtils.isEmpty((String) event.getData())) {
            return;
        }
        for (Object object : getPresenter().getListData()) {
            if (object instanceof SchoolShortVideoInfo) {
                // Updates each video by that user id up to the current one. The adapter call below
                // updates the current page's view only when the matched entry is the current
                // video. Type 5 sets following, and any other type clears it.
                if (((SchoolShortVideoInfo) object).userInfo.id.equals(event.getData())) {
                    // Copies before editing, as the like and follow handlers do, and never changes
                    // the existing entry object.
                    SchoolShortVideoInfo info = ((SchoolShortVideoInfo) object).duplicate();
                    info.userInfo.hasFollow = (event.getType() == 5) ? 1 : 0;
                    getPresenter().getListData().set(getPresenter().getListData().indexOf(object), info);
                    if (!info.id.equals(mShortVideoListAdapter.getCurVideoId())) {
                        continue;
                    }
                    if (event.getType() == 5) {
                        mShortVideoListAdapter.setCurVideoViewFollow();
                    } else {
                        mShortVideoListAdapter.setCurVideoViewUnFollow();
                    }
                    break;
                }
            }
        }
        // Removes the sticky event so it isn't delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * The data argument is unused. initView reads the presenter's list, which already holds these
     * items.
     */
    @Override
    public void onSetVideoData(List<Object> data) {
        mLoadingLayout.setVisibility(View.GONE);
        initView();
    }

    /**
     * Passes the presenter's new data to the adapter after a next-page request from
     * startCurVideoView.
     */
    @Override
    public void onSetVideoNext(List<Object> data) {
        mShortVideoListAdapter.notifyDataSetChange(data);
    }

    @Override
    public void onGetDiscussionError() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(4, 0, 0);
    }

    /**
     * 更新评论数
     *
     * @param count 最新的评论数
     */
    private void updateCommentCount(int count) {
        // Only the entry of the video now playing is updated. For example, a count of 12 is stored
        // as the String "12", and the adapter shows 12 on the current page.
        if (mShortVideoListAdapter == null) return;
        for (Object object : getPresenter().getListData()) {
            if (object instanceof SchoolShortVideoInfo) {
                if (((SchoolShortVideoInfo) object).id.equals(mShortVideoListAdapter.getCurVideoId())) {
                    SchoolShortVideoInfo info = ((SchoolShortVideoInfo) object).duplicate();
                    info.commentNum = String.valueOf(count);
                    getPresenter().getListData().set(getPresenter().getListData().indexOf(object), info);
                    mShortVideoListAdapter.setCurVideoCommentNum(count);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCommentCountEvent(RefreshCommentCountEvent event) {
        updateCommentCount(event.count);
    }

    @Override
    public String getPageName() {
        return "xyjldgsp";
    }
}
