/*
 * Runs the comic reading screen as the view half of an MVP pair. ReadComicPresenter drives it
 * through the ReadComicView callbacks, such as setComicData, setComicFlexViewData, the channel
 * status updates and the go* navigation methods. The activity wires the widgets, forwards user
 * actions back to the presenter and keeps only UI state. Pages show in a vertical RecyclerView, or
 * the list is swapped for a game fragment in fl_comic. Reaching the list bottom reveals an
 * expandable panel, and scrolling hides or shows the title bar and comment footer. EventBus
 * handlers, registered between onStart and onStop, refresh follow state, comment counts and the
 * current comic ids used for reading-time reports.
 */
package com.evneren.gugu.module.comic.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.SerialPayedEvent;
import com.evneren.gugu.common.widget.beginner.ReadComicPlayBgMusicGuide;
import com.evneren.gugu.common.widget.beginner.SerialFollowUserGuide;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.commenttask.comment.ProCommentEvent;
import com.evneren.gugu.module.assessment.commenttask.comment.PublishCommentForTask;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.module.comic.read.view.ReadCommentFooterView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.comic.view.ComicReadFlexView;
import com.evneren.gugu.module.creation_pay.CreationPayDialog;
import com.evneren.gugu.module.search.SearchResultEvent;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.home.event.ReadHistoryChangeEvent;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.web_h5.widget.SubscribeButton;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AndroidFragmentApplication.Callbacks so the libGDX-based ReadComicGameFragment added
 * by showReadGame can attach to this activity. Implements View.OnClickListener to receive clicks
 * from the two channel buttons.
 */
public class ReadComicActivity extends MvpActivity<ReadComicPresenter> implements
        ReadComicPresenter.ReadComicView, AndroidFragmentApplication.Callbacks,
        View.OnClickListener {
    /**
     * Page list. setComicData makes it visible and showReadGame hides it, so only one of the list
     * and the game fragment shows at a time.
     */
    private RecyclerView rvComic;
    private ReadComicLocalAdapter comicLocalAdapter;
    private TextActionTitleBar tbTitle;
    /**
     * Expandable panel shown when the list reaches its bottom. It is hidden again as soon as the
     * list can scroll further down.
     */
    private ComicReadFlexView clExpand;
    private ReadCommentFooterView commentFooterView;
    /**
     * Subscribe prompt. setComicFlexViewData shows it on every third comic advance, and
     * showSubscribeUi hides it again after three seconds.
     */
    private SubscribeButton subscribeButton;
    private ChuManRefreshLayout refreshLayout;
    /**
     * Container holding tvAddWorks and tvRejectWorks. Its visibility is set only by
     * showChannelCheckView.
     */
    private View vChannelCheck;
    private TextView tvAddWorks, tvRejectWorks;
    /**
     * Created lazily on the first comment trigger and reused afterwards. onDestroy dismisses it
     * and clears the field.
     */
    private CommentInputDialog mCommentInputDialog;
    /**
     * Set to true in onCreate and goNextComic, then consumed once by setComicFlexViewData. A
     * reload that did not come from a forward step therefore does not raise readComicIndex.
     */
    private boolean clickOnNext = false;
    /**
     * Number of comics advanced through. goLastComic lowers it but never below 0, and multiples of
     * 3 trigger the subscribe prompt.
     */
    private int readComicIndex = 0;
    /**
     * Reset in onStart and, when the comic changes, to the history event's time. Both reading-time
     * reports measure whole seconds from this value.
     */
    private long startTime;//阅读漫画的开始时间
    /**
     * Assigned only in onReadHistoryChangeEvent, so they stay null until the first type-0 history
     * event arrives. These ids are sent with every reading-time report.
     */
    private String currentComicID, currentAuthorID, currentGroupID;//当前漫画的id、group_id和作者id

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 129 with result code 1 is handled. The extras carry the new comment
        // count as a string and the comment list and reward info as JSON.
        if (requestCode == 129 && resultCode == 1) {
            String count = data.getStringExtra("ResultCommentCount");
            String commentData = data.getStringExtra("ResultCommentData");
            String rewardData = data.getStringExtra("ResultRewardData");
            // The footer count is updated even when no comic data is loaded. An unparsable or
            // missing count goes through TypeParseUtil.parseInt.
            commentFooterView.setCommentNumber(TypeParseUtil.parseInt(count));
            Comics comicData = getPresenter().getComicData();
            if (comicData != null) {
                // The comment count and list are replaced only when the count extra is non-empty.
                // Reward info is replaced only when its own extra is non-empty, so a missing extra
                // keeps the value already held.
                if (!TPUtil.isStrEmpty(count)) {
                    comicData.setComments(TypeParseUtil.parseInt(count));
                    comicData.setComment_list(JsonUtils.<List<CommentData>>fromJson(commentData
                            , new TypeToken<List<CommentData>>(){}));
                }

                if (!TPUtil.isStrEmpty(rewardData)) {
                    comicData.setReward_question_info(JsonUtils.fromJson(rewardData, RewardQuestionInfo.class));
                }
                // Re-renders the panel so the new counts and list appear without a reload.
                updateComicFlexViewData(comicData);
            }
        }
    }

    @Override
    @NonNull
    protected ReadComicPresenter createPresenter() {
        return new ReadComicPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before any listener or adapter uses them. Everything after this
        // point dereferences these fields.
        setContentView(R.layout.activity_read_comic);
        rvComic = (RecyclerView) findViewById(R.id.rv_comic);
        tbTitle = (TextActionTitleBar) findViewById(R.id.title_bar);
        clExpand = (ComicReadFlexView) findViewById(R.id.cl_expand);
        commentFooterView = (ReadCommentFooterView) findViewById(R.id.comment_bar);
        subscribeButton = (SubscribeButton) findViewById(R.id.subscribe);
        vChannelCheck = findViewById(R.id.ll_channel_check);
        tvRejectWorks = (TextView) findViewById(R.id.tv_reject_works);
        tvAddWorks = (TextView) findViewById(R.id.tv_add_works);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh);

        tvRejectWorks.setOnClickListener(this);
        tvAddWorks.setOnClickListener(this);

        // The adapter is set before the scroll listener and the item-click stream are attached,
        // since both rely on it being in place.
        comicLocalAdapter = new ReadComicLocalAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvComic.setLayoutManager(linearLayoutManager);
        rvComic.setHasFixedSize(true);
        rvComic.setAdapter(comicLocalAdapter);
        rvComic.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the last item is fully reached. At the
                // bottom the panel and bars are revealed.
                if (!recyclerView.canScrollVertically(1)) {
                    onShowFlexView();
                } else {
                    // Anywhere above the bottom the panel is hidden. Scrolls of more than 5 px
                    // down hide the bars and more than 5 px up show them. Jitter between -5 and 5,
                    // such as dy=3, leaves the bars as they are.
                    clExpand.setVisible(false);
                    if (dy > 5) {
                        onHideTitleAndCommon();
                    } else if (dy < -5) {
                        onShowTitleAndCommon();
                    }
                }
            }
        });

        // A tap on any item scrolls the list by one view height. throttleFirst keeps only the
        // first tap in each one-second window, so two taps 0.4 s apart scroll once. The lifecycle
        // binding ends the stream with the activity.
        comicLocalAdapter.subjectOnItemClick().throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                rvComic.smoothScrollBy(0, rvComic.getHeight());
            }
        });

        // Pull-down refresh is off. The pull-up load-more gesture is used instead to expand the
        // panel, and finishLoadmore ends the loading state at once because nothing is actually
        // loaded.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setLodeMoreListener(() -> {
            onPushFlexView();
            refreshLayout.finishLoadmore();
        });

        commentFooterView.setOnActionListener(new ReadCommentFooterView.OnActionListener() {
            @Override
            public void onTriggerComment(View view) {
                // Every footer action that needs an account sends a guest to the welcome screen
                // instead.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(ReadComicActivity.this, true);
                    return;
                }
                // For comment tasks the task's own comment page opens instead of the inline
                // dialog. When no comic data is loaded, the code falls through to the dialog.
                if (getPresenter().isFromCommentTask()) {
                    Comics data = getPresenter().getComicData();
                    if (data != null) {
                        PublishCommentForTask.openComicComment(ReadComicActivity.this, String.valueOf(data.getComic_id()));
                        return;
                    }
                }

                if (mCommentInputDialog == null) {
                    mCommentInputDialog = new CommentInputDialog.Builder(view.getContext())
                            .setSpec(0, 1)
                            .setSubmitCallback((dialog, commentData, atUsers, comment) -> {
                                // Comments shorter than 5 characters are rejected with a toast.
                                // commentData is the comment being replied to; when it is null,
                                // the object id and type are both passed as null.
                                if (comment.length() < 5) {
                                    ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
                                    return;
                                }
                                getPresenter().postComment(dialog,
                                        commentData == null ? null : commentData.getObj_id(),
                                        commentData != null ? String.valueOf(commentData.getType()) : null,
                                        comment);
                            })
                            .create(getSupportFragmentManager());
                }
                // The listeners are set again on every trigger. The footer is hidden while the
                // dialog shows and restored on dismiss, so the two never overlap.
                mCommentInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        commentFooterView.setVisibility(View.GONE);
                    }
                });

                mCommentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        commentFooterView.setVisibility(View.VISIBLE);
                    }
                });
                mCommentInputDialog.show();
            }

            @Override
            public void onCommentClicked(View view) {
                // The question id defaults to "" when the comic has no reward question. The
                // presenter receives it along with the author and comic ids and decides where to
                // go.
                final Comics data = getPresenter().getComicData();
                if (data != null) {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("sy132");
                        String question_id = "";
                        if (data.getReward_question_info() != null) {
                            question_id = data.getReward_question_info().getReward_question_id();
                        }
                        getPresenter().onCommentItemClick(question_id,
                                data.getAuthor_id(),
                                String.valueOf(data.getComic_id()));
                    } else {
                        WelcomeActivity.openWelcome(ReadComicActivity.this, true);
                    }
                }
            }

            @Override
            public void onRewardClicked(View view) {
                // The three analytics events are tracked on every tap, before the login check.
                AnalyticsUtil.trackEvent("sy139");
                AnalyticsUtil.trackEvent("sy147");
                AnalyticsUtil.trackEvent("cx003");
                Comics data = getPresenter().getComicData();
                if (data != null) {
                    if (SettingsManagement.isLogin()) {
                        // Rewarding your own comic is blocked by comparing the logged-in user id
                        // with the author id. Otherwise the presenter handles the reward.
                        if (SettingsManagement.getUserId().equals(data.getAuthor_id())) {
                            ToastUtils.show(R.string.message_cannot_reward_self);
                        } else {
                            getPresenter().doRewardToUser(data.getNickname(), data.getAuthor_id(),
                                    String.valueOf(data.getComic_id()));
                        }
                    } else {
                        WelcomeActivity.openWelcome(ReadComicActivity.this, true);
                    }
                }
            }

            @Override
            public void onShareClicked(View view) {
                AnalyticsUtil.trackEvent("sy141");
                final Comics data = getPresenter().getComicData();
                if (data != null) {
                    // Whether the comic belongs to the viewer decides between the fromMyComic and
                    // fromComic reference data below.
                    final boolean myWork = getPresenter().isCurrentComicBelowMe();

                    final String comicId = String.valueOf(data.getComic_id());

                    final boolean isFollowGroup = (data.getHasFollowGroup() == 1);

                    // A comic counts as a channel work when it has work info with a non-zero work
                    // id.
                    final boolean isChannelWork = getPresenter().getComicData().getWorkComicInfo() != null
                            && getPresenter().getComicData().getWorkComicInfo().getWork_id() != 0;

                    new ShareAndSubscribeDialog.Builder(ReadComicActivity.this)
                            .setCallback(shareType -> {
                                // Tracks a different event depending on whether the author is
                                // sharing their own comic.
                                if (getPresenter().getComicData().getAuthor_id().equals(SettingsManagement.getUserId())){
                                    AnalyticsUtil.trackEvent("xqb56");///作者分享自己的漫画
                                }else {
                                    AnalyticsUtil.trackEvent("sy142");
                                }
                                LogUtils.d("onShareComplete");
                                //本地分享数加一
                                if (data.getShare() != null) {
                                    // The share count is a numeric string raised locally by one,
                                    // so "12" becomes "13". The server is then told through a
                                    // fire-and-forget call whose result is ignored.
                                    data.setShare(String.valueOf(Integer.parseInt(data.getShare()) + 1));
                                }
                                RepositoryProvider.getComicRepository().shareComic(comicId)
                                        .ignoreElements()
                                        .subscribe();
                            })
                            .setShareData((TPUtil.isStrEmpty(data.getMotionJson()) || data.getComicType() == 1) ?
                                    ShareUtil.ShareModel.createComicShareModel(data, myWork) :
                                    ShareUtil.ShareModel.createFlashComicShareModel(data, myWork))
                            .setRefData(myWork ?
                                  ShareAndSubscribeDialog.RefData.fromMyComic(data.getGroup_id(), comicId, isFollowGroup, isChannelWork) :
                                  ShareAndSubscribeDialog.RefData.fromComic(data.getGroup_id(), comicId, isFollowGroup, isChannelWork))
                            .create().show();
                }
            }

            @Override
            public void onLikeClicked(View view) {
                Comics data = getPresenter().getComicData();
                if (data != null) {
                    if (SettingsManagement.isLogin()) {
                        // The presenter handles the like itself. The footer is updated ahead of it
                        // only when the comic is not yet liked, showing likes + 1 (for example 9
                        // becomes 10); an already liked comic leaves the footer unchanged here.
                        getPresenter().onClickLike();
                        if (data.getHas_like() == 0) {
                            int likes = data.getLikes() + 1;
                            commentFooterView.setLikeStateAndNumber(true, likes);
                        }
                    } else {
                        WelcomeActivity.openWelcome(ReadComicActivity.this, true);
                    }
                }
            }
        });

        // Marks the first loaded comic as a forward step, so its setComicFlexViewData call raises
        // readComicIndex to 1. The presenter is initialised last, after every listener it may
        // trigger is in place.
        clickOnNext = true;
        getPresenter().init(getIntent(), savedInstanceState);
    }

    @Override
    public void onStart() {
        // The timer restarts each time the screen becomes visible, so time spent while stopped is
        // not counted.
        startTime = System.currentTimeMillis();//阅读漫画开始时间
        super.onStart();
        // The isRegistered check is needed because EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, ordinary events are missed. Sticky ones are still delivered when onStart
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFollowStatusUpdateEvent(SearchResultEvent event) {
        // Type 5 is handled like USER_FOLLOW below and type 6 like USER_UNFOLLOW. Other types are
        // ignored but still removed.
        if (event.getType() == 5) {
            if (event.getData() instanceof String) {
                getPresenter().refreshFollow((String) event.getData(), false);
            }
        } else if (event.getType() == 6){
            if (event.getData() instanceof String) {
                getPresenter().refreshFollow((String) event.getData(), true);
            }
        }
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        // Not sticky, so only events posted while the screen is started reach it. Non-string data
        // is ignored.
        if (TextUtils.equals(event.type, "USER_FOLLOW")) {
            if (event.data instanceof String) {
                getPresenter().refreshFollow((String) event.data, false);
            }
        } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            if (event.data instanceof String) {
                getPresenter().refreshFollow((String) event.data, true);
            }
        }
    }
    /**
     * 评论发布后更新评论数和评论列表
     *
     * @param event event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProCommentEvent(ProCommentEvent event) {
        // The count is the stored count plus one, for example 7 becomes 8, or 0 when no comic is
        // loaded. The sticky event is cleared once handled.
        Comics data = getPresenter().getComicData();
        int count = data != null ? data.getComments() + 1 : 0;
        updateCommentView(count, event.commentData);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void updateCommentView(int count, CommentData commentData) {
        // The footer count is set even without comic data. The list and count are stored only when
        // data exists.
        commentFooterView.setCommentNumber(count);
        Comics data = getPresenter().getComicData();
        if (data != null) {
            data.setComments(count);
            List<CommentData> commentDataList = data.getComment_list();
            // A missing list is replaced by a new one so the new comment can still be inserted.
            if (commentDataList == null) {
                commentDataList = new ArrayList<>();
            }
            // The new comment goes to the head of the list so it is shown first.
            commentDataList.add(0, commentData);
            data.setComment_list(commentDataList);
            updateComicFlexViewData(data);
        }
    }

    @Override
    public void onHideFlexView() {
        // Wrapping the work in Observable.just with observeOn moves it to the main thread whatever
        // thread the presenter calls from. The lifecycle binding drops it once the activity is
        // gone. The same pattern is used for the other panel and bar methods.
        Observable.just(this)
                .compose(this.<Activity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        clExpand.setVisible(false);
                    }
                });
    }

    @Override
    public void onShowFlexView() {
        Observable.just(this)
                .compose(this.<Activity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        // The panel appears only when the presenter allows it, while the bars are
                        // always revealed.
                        if (getPresenter().canShowFlexView()) {
                            clExpand.setVisible(true);
                        }
                        onShowTitleAndCommon();
                    }
                });
    }

    @Override
    public void onPushFlexView() {
        Observable.just(this)
                .compose(this.<Activity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        // Same as onShowFlexView but also expands the panel. It is triggered by
                        // the pull-up gesture.
                        if (getPresenter().canShowFlexView()) {
                            clExpand.setVisible(true);
                            clExpand.setExpanded(true);
                        }
                        onShowTitleAndCommon();
                    }
                });
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void showChannelCheckView(boolean isSelf) {
        // Passing true shows the channel accept and reject buttons and false hides them.
        vChannelCheck.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateWorksInviteStatus(ChannelWorksInviteStatus status) {
        // The add button is made visible in every branch.
        tvAddWorks.setVisibility(View.VISIBLE);//不管如何显示返回
        // For opt_status 1 with has_invite 1, the reject button becomes a disabled status label
        // chosen by obj_status 0, 1 or 2; any other value keeps the previous text. The add button
        // becomes the yellow back button.
        if (status.getOpt_status() == 1) {
            if (status.getHas_invite() == 1) {
                tvRejectWorks.setVisibility(View.VISIBLE);
                tvRejectWorks.setEnabled(false);
                switch (status.getObj_status()) {
                    case 0:
                        tvRejectWorks.setText(R.string.wait_to_confirm);
                        break;
                    case 1:
                        tvRejectWorks.setText(R.string.submit_channel_Included);
                        break;
                    case 2:
                        tvRejectWorks.setText(R.string.channel_btn_be_rejected);
                        break;
                    default:
                        break;
                }
                tvAddWorks.setEnabled(true);
                tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.btn_color_nor_666666_pre_222222));
                tvAddWorks.setText(R.string.data_right_back);
            } else {
                tvRejectWorks.setVisibility(View.GONE);
                tvAddWorks.setText(R.string.channel_btn_invite_works);
                tvAddWorks.setEnabled(true);
                tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_red_and_white);
                tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_white_other_bdbdbd));
            }
        } else {
            // Any opt_status other than 1 shows the disabled invite label and the yellow back
            // button, and toasts the server's fail message when one is present.
            tvRejectWorks.setVisibility(View.VISIBLE);
            tvRejectWorks.setText(R.string.channel_btn_invite_works);
            tvRejectWorks.setEnabled(false);
            tvAddWorks.setEnabled(true);
            tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
            tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.btn_color_nor_666666_pre_222222));
            tvAddWorks.setText(R.string.data_right_back);
            if (!TextUtils.isEmpty(status.getFail_msg())) {
                ToastUtils.show(status.getFail_msg());
            }
        }
    }

    @Override
    public void updateWorksReviewStatus(ChannelWorksReviewStatus status) {

        // Same layout as the invite status. When not yet reviewed, the reject and add buttons are
        // both enabled with their action labels, and the value 2 maps to the "has refused" text.
        if (status.getOpt_status() == 1) {
            if (status.getHas_review() == 1) {
                tvRejectWorks.setVisibility(View.VISIBLE);
                tvRejectWorks.setEnabled(false);
                switch (status.getObj_status()){
                    case 0:
                        tvRejectWorks.setText(R.string.wait_to_confirm);
                        break;
                    case 1:
                        tvRejectWorks.setText(R.string.submit_channel_Included);
                        break;
                    case 2:
                        tvRejectWorks.setText(R.string.comic_club_has_refused);
                        break;
                    default:
                        break;
                }
                tvAddWorks.setVisibility(View.VISIBLE);
                tvAddWorks.setEnabled(true);
                tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.btn_color_nor_666666_pre_222222));
                tvAddWorks.setText(R.string.data_right_back);
            } else {
                tvRejectWorks.setVisibility(View.VISIBLE);
                tvRejectWorks.setEnabled(true);
                tvRejectWorks.setText(R.string.channel_btn_works_reject);
                tvAddWorks.setVisibility(View.VISIBLE);
                tvAddWorks.setEnabled(true);
                tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_red_and_white);
                tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_white_other_bdbdbd));
                tvAddWorks.setText(R.string.channel_btn_works_add);
            }
        } else {
            tvRejectWorks.setVisibility(View.VISIBLE);
            tvRejectWorks.setEnabled(false);
            tvRejectWorks.setText(R.string.channel_review_works);
            tvAddWorks.setVisibility(View.VISIBLE);
            tvAddWorks.setEnabled(true);
            tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
            tvAddWorks.setTextColor(ContextCompat.getColorStateList(this,R.color.btn_color_nor_666666_pre_222222));
            tvAddWorks.setText(R.string.data_right_back);
            if (!TextUtils.isEmpty(status.getFail_msg())) {
                ToastUtils.show(status.getFail_msg());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both channel buttons only forward to the presenter, which decides what to do from the
        // current state.
        switch (v.getId()) {
            case R.id.tv_reject_works:
                getPresenter().rejectChannelWorks();
                break;
            case R.id.tv_add_works:
                getPresenter().addChannelWorks();
                break;
            default:
                break;
        }
    }

    @Override
    public void setComicFlexViewData(final Comics data, int mode) {
        // The panel is collapsed and hidden first, so a new comic never opens with the previous
        // panel state.
        clExpand.setVisible(false);
        clExpand.setExpanded(false);
        // Runs once per forward step. For example, the third and sixth comics (index 3 and 6) show
        // the subscribe prompt unless the group is already followed or the comic is a channel
        // work. Every other comic hides it.
        if (clickOnNext) {
            readComicIndex++;
            final int index = readComicIndex;
            final boolean followGroup = (getPresenter().getComicData() != null && getPresenter().getComicData().getHasFollowGroup() == 1);
            final boolean isChannelWork = getPresenter().getComicData().getWorkComicInfo() != null
                    && getPresenter().getComicData().getWorkComicInfo().getWork_id() != 0;
            if (index > 0 && index % 3 == 0 && !followGroup && !isChannelWork) {
                showSubscribeUi();
            } else {
                subscribeButton.setVisibility(View.GONE);
            }
            clickOnNext = false;
        }
        // The listener is bound again on every call so it captures the current comic's group id.
        subscribeButton.setOnSubscribeListener(new SubscribeButton.OnSubscribeListener() {
            @Override
            public void onSubscribe(View view) {
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(view.getContext(), true);
                    return;
                }
                subscribeComic(data.getGroup_id());
            }
        });
        clExpand.setUiData(data, getPresenter());
        commentFooterView.setLikeStateAndNumber(data.getHas_like() == 1, data.getLikes());
        commentFooterView.setCommentNumber(data.getComments());
        commentFooterView.setRewardNumber(data.getGift_num());
        tbTitle.setTitle(data.getTitle());
        final boolean isPreview = mode == 1;
        // The full-series action is offered only outside preview and only when the group id is
        // non-empty and not "0". The save action additionally needs getAllowSave() to equal 1.
        if (!isPreview && !TextUtils.isEmpty(data.getGroup_id()) && !TextUtils.equals("0",data.getGroup_id())) {
            tbTitle.setActionLabel("全集");
            tbTitle.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("sy128");
                    // The extra event is tracked only when the author opens their own series.
                    if (TextUtils.equals(SettingsManagement.getUserId(),data.getAuthor_id())){
                        AnalyticsUtil.trackEvent("xqb47");
                    }
                    ComicSerialsActivity.read(new ContextProxy(v.getContext()), data.getGroup_id(), true);
                }
            });
            if (data.getAllowSave()==1){
                tbTitle.addTextAction(true, "保存", v -> {
                    if (TextUtils.equals(SettingsManagement.getUserId(),data.getAuthor_id())){
                        AnalyticsUtil.trackEvent("xqb48");
                    }
                    // The presenter receives the comic's data JSON to save the images. It reports
                    // back through sendBroadcast(File).
                    getPresenter().onClickSaveImg(data.getData_json());
                });
            }
        }
        // Mode 1 is preview. It hides the footer and disables the pull-up gesture, which matches
        // onShowTitleAndCommon leaving the footer hidden in preview.
        if (isPreview) {
            commentFooterView.setVisibility(View.GONE);
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }
        clExpand.setIsPreview(isPreview);
    }

    @Override
    public void updateComicFlexViewData(Comics data) {
        // The null check makes a call that arrives before the panel view is bound do nothing.
        if (clExpand != null) {
            clExpand.setUiData(data, getPresenter());
        }
    }

    private void subscribeComic(String groupId) {
        // On success the prompt is hidden and a toast confirms. A failure is logged and its
        // message is shown as a toast.
        RepositoryProvider.providerSubscribeRepository().subscribeComic(groupId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseWrapper<?>>() {
                    @Override
                    public void accept(ResponseWrapper<?> responseWrapper) throws Exception {
                        AnalyticsUtil.trackEvent("sy131");
                        if (subscribeButton != null) {
                            subscribeButton.setVisibility(View.GONE);
                        }
                        ToastUtils.show("订阅成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    @Override
    public void checkShouldShowFollowUserGuide() {
        Comics data = getPresenter().getComicData();
        // Returns when no comic is loaded. The guide is offered only when the viewer is neither
        // the author nor already following them.
        if (data == null) {
            return;
        }
        String author_id = data.getAuthor_id();
        boolean isSelf = TextUtils.equals(SettingsManagement.getUserId(), author_id);
        boolean isFollow = data.getHas_follow() == 1;
        if (!isSelf && !isFollow) {
            // The guide key is per series, for example group 42 gives "comic_42". The guide is
            // anchored to the tv_comment view.
            String guideKey = "comic_" + data.getGroup_id();
            String avatarUrl = data.getAvatar();
            int identityLevel = data.getIdentityLevel();
            SerialFollowUserGuide.show(findViewById(R.id.tv_comment), guideKey, avatarUrl, author_id, identityLevel);
        }
    }

    private void showSubscribeUi() {
        // Authors never see the prompt for their own comic. The timer hides it again after three
        // seconds on the main thread unless the lifecycle ends first.
        final boolean isSelf = getPresenter().getComicData() != null && TextUtils.equals(SettingsManagement.getUserId(), getPresenter().getComicData().getAuthor_id());
        if (subscribeButton != null && !isSelf) {
            subscribeButton.setVisibility(View.VISIBLE);
            Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Long>bindToLifecycle())
                    .ignoreElements()
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            subscribeButton.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onHideTitleAndCommon() {
        Observable.just(this)
                .compose(this.<Activity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        // Animations run only for bars that are currently visible. The title
                        // slides up by 46 dp over 500 ms and the footer fades out.
                        if (tbTitle.getVisibility() == View.VISIBLE) {
                            Animation animation = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -ScreenUtil.dpToPx(46));
                            animation.setDuration(500);
                            tbTitle.startAnimation(animation);
                        }
                        if (commentFooterView.getVisibility() == View.VISIBLE) {
                            Animation animation = new AlphaAnimation(1, 0);
                            animation.setDuration(500);
                            commentFooterView.startAnimation(animation);
                        }
                        // Visibility changes right after the animations start. The panel is hidden
                        // together with the bars.
                        tbTitle.setVisibility(View.GONE);
                        commentFooterView.setVisibility(View.GONE);
                        clExpand.setVisible(false);
                    }
                });
    }

    @Override
    public void onShowTitleAndCommon() {
        Observable.just(this)
                .compose(this.<Activity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        // Returns early when both bars are already visible, so repeated upward
                        // scrolls do not restart the animation.
                        if (tbTitle.getVisibility() == View.VISIBLE &&
                                commentFooterView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        // The title slides in from 101 dp above its place over 500 ms.
                        Animation animation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -ScreenUtil.dpToPx(101),
                                Animation.ABSOLUTE, 0);
                        animation.setDuration(500);
                        tbTitle.startAnimation(animation);
                        tbTitle.setVisibility(View.VISIBLE);

                        // The footer fades back in only outside preview mode 1.
                        boolean isPreview = getPresenter().getMode() == 1;
                        if (!isPreview) {
                            Animation animation1 = new AlphaAnimation(0, 1);
                            animation1.setDuration(500);
                            commentFooterView.startAnimation(animation1);
                            commentFooterView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void goUserInfo(String uid) {
        AnotherNewActivity.open(getContextProxy(), uid, 3);
    }

    @Override
    public void goPlan(String groupID) {
        // The string group id is parsed to an int before opening the plan screen.
        ComicProjectReadActivity.open(this, TypeParseUtil.parseInt(groupID), 4);
    }

    @Override
    public void goLastComic(String wid) {
        // The index is floored at 0, so stepping back from 0 keeps 0 and keeps the
        // subscribe-prompt arithmetic non-negative.
        readComicIndex--;
        readComicIndex = Math.max(0, readComicIndex);
    }

    @Override
    public void goNextComic(String wid) {
        // Only sets the flag. The next setComicFlexViewData call counts the step.
        clickOnNext = true;
    }

    @Override
    public void goRewarderMore(String type, String id, String uid) {
        //进入打赏排行榜
        WorksRewardRankingActivity.openForResult(this, 1, type, id, uid, WorksRewardRankingAnalyticsProcessor.class);
    }

    @Override
    public void goQuestionItem(String qid) {
        NewOfferRewardBaseDetailActivity.open(this, qid);
    }

    @Override
    public void goAnswer(String qid, String uid, String wid) {
        CommentActivity.openH5Reward(this, uid, "0", wid);
    }

    @Override
    public void goAccept(String qid) {
        NewOfferRewardBaseDetailActivity.open(this, qid);
    }

    @Override
    public void goCommentItem(String qid, String uid, String wid) {
        // The author's own click is tracked before the login check. When logged in, a non-empty
        // question id opens the comment page with reward and an empty one opens it without; the
        // comment-task flag is forwarded either way.
        if (TextUtils.equals(SettingsManagement.getUserId(),uid)){
            AnalyticsUtil.trackEvent("xqb50");
        }
        if (SettingsManagement.isLogin()) {
            boolean fromTask = getPresenter().isFromCommentTask();
            if (!TPUtil.isStrEmpty(qid)) {
                CommentActivity.openH5CommentAndReward(this, wid, "0", uid, fromTask);
            } else {
                CommentActivity.openH5CommentNoReward(this, wid, "0", uid, fromTask);
            }
        } else {
            WelcomeActivity.openWelcome(this, true);
        }
    }

    @Override
    public void sendBroadcast(File dest) {
        // 通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
    }

    @Override
    public void goMoreComment(String qid, String uid, String wid) {
        // Same flow as goCommentItem, including the analytics event and the reward choice by
        // question id.
        if (TextUtils.equals(SettingsManagement.getUserId(),uid)){
            AnalyticsUtil.trackEvent("xqb50");
        }
        if (SettingsManagement.isLogin()) {
            boolean fromTask = getPresenter().isFromCommentTask();
            if (!TPUtil.isStrEmpty(qid)) {
                CommentActivity.openH5CommentAndReward(this, wid, "0", uid, fromTask);
            } else {
                CommentActivity.openH5CommentNoReward(this, wid, "0", uid, fromTask);
            }
        } else {
            WelcomeActivity.openWelcome(this, true);
        }
    }

    @Override
    public void doRewardToUser(String nick_name, String otherId, String wid) {
        // Only a logged-in user gets the gift dialog. Others are sent to the welcome screen.
        if (SettingsManagement.isLogin()) {
            GivingGiftsDialog.openComicGift(nick_name, otherId, wid)
                    .show(getSupportFragmentManager());
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), false);
        }
    }

    @Override
    public void setComicData(List<ReadBlockData> dataList) {
        rvComic.setVisibility(View.VISIBLE);
        // A null header and an empty-string footer surround the blocks, so five blocks give seven
        // adapter items.
        List<Object> comics = new ArrayList<>();
        comics.add(null);
        comics.addAll(dataList);
        //增加末尾View
        comics.add("");
        comicLocalAdapter.setData(comics);
        comicLocalAdapter.notifyDataSetChanged();

        // Scrolls to the top so a newly loaded comic starts at its first item rather than at the
        // previous scroll offset.
        if (rvComic.getAdapter().getItemCount() > 0) {
            rvComic.scrollToPosition(0);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_comic);
        // Any game fragment is removed so the page list is the only content.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void showReadGame() {
        rvComic.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_comic);
        // The fragment is added only when none is attached, so repeated calls reuse the existing
        // one.
        if (fragment == null) {
            fragment = new ReadComicGameFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_comic, fragment)
                    .commit();
        }
    }

    @Override
    public void showPlayBgMusicGuide() {
        // The guide is anchored to the title bar.
        ReadComicPlayBgMusicGuide.show(tbTitle);
    }

    @Override
    @NonNull
    public ReadComicPresenter getPresenter() {
        // Re-declared with @NonNull so callers here can use the presenter without null checks.
        return super.getPresenter();
    }

    @Override
    public void exit() {

    }

    @Override
    public MvpActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Milliseconds since startTime are truncated to whole seconds, so 95,400 ms becomes 95.
        // The report is sent with type 101 and the current ids as a fire-and-forget call.
        int time = (int) ((System.currentTimeMillis()-startTime)/1000);
        LogUtils.e("漫画阅读时长-------->"+time+"<-------");
        RepositoryProvider.providerActionLogCount()
                .countWorkStayTime(101,currentComicID,currentAuthorID,currentGroupID,time)
                .subscribe();
        super.onDestroy();
        //  清除内存泄漏
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
            mCommentInputDialog = null;
        }
    }

    @Override
    public String getPageName() {
        return "mhydy";
    }

    @Override
    public void showCreatePayDialog(String errMsg) {
        // The 4 is passed to the dialog as is. Dismissing the dialog closes the reader, and paying
        // posts SerialPayedEvent with the group id when one is known.
        CreationPayDialog.setView(getSupportFragmentManager(), errMsg, 4)
                .setCallback(new CreationPayDialog.CreationPayCallback() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                    @Override
                    public void onPay() {
                        if (getPresenter().getComicData() != null && !TextUtils.isEmpty(getPresenter().getComicData().getGroup_id())){
                            SerialPayedEvent event = new SerialPayedEvent(getPresenter().getComicData().getGroup_id());
                            EventBus.getDefault().post(event);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadHistoryChangeEvent(ReadHistoryChangeEvent event) {
        if (event != null && event.history != null) {
            ReadHistory readHistory = event.history;
            // Only history of type 0 is tracked here. Other types leave the current ids untouched.
            if (readHistory.getType() == 0) {
                String gid = readHistory.getGroupID();
                String wid = readHistory.getWorksID();
                String uid = readHistory.getAuthorId();
                long time = readHistory.getTime();

                // When a different comic arrives after a previous one, the previous comic's
                // seconds are reported and the timer restarts from the event's time. On the first
                // event currentComicID is empty, so nothing is reported and only the ids are
                // stored. A repeated id also reports nothing.
                if (!TextUtils.equals(wid,currentComicID) && !TextUtils.isEmpty(currentComicID)) {
                    int interval = (int) ((System.currentTimeMillis()-startTime)/1000);
                    LogUtils.e("漫画阅读时长-------->"+interval+"<-------");
                    RepositoryProvider.providerActionLogCount()
                            .countWorkStayTime(101,currentComicID,currentAuthorID,currentGroupID,interval)
                            .compose(bindToLifecycle())
                            .subscribe();
                    startTime = time;
                }

                // The ids are replaced after the report, so the report always carries the previous
                // comic's ids.
                currentComicID = wid;
                currentGroupID = gid;
                currentAuthorID = uid;
            }
        }
    }

    /**
     * Handed by class to the reward ranking screen. It tracks sy150 when a user is clicked there.
     */
    public static class WorksRewardRankingAnalyticsProcessor extends WorksRewardRankingActivity.AnalyticsProcessor {
        @Override
        public void onClickUser() {
            AnalyticsUtil.trackEvent("sy150");
        }
    }
}
