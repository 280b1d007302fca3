/*
 * Shows one region post comment as the list header with its paged replies below it, and lets the
 * user reply, like or report. The adapter, title bar, refresh layout and loading widget come from
 * NewOfferRewardAnswerDetailActivity. onRequest loads the comment into the header, resets the
 * mLastId cursor to empty and calls onGetNewComment. onGetNewComment fetches replies after that
 * cursor, and bindComment either replaces the list or appends to it, then advances the cursor. A
 * successful comment or reply calls onRequest again to reload everything. EventBus events from
 * list items start replies, likes, profile views and the report sheet.
 */
package com.evneren.gugu.modules.region;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.region.domain.RegionPostCommentVal;
import com.evneren.gugu.modules.region.widget.RegionPostCommentItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RegionPostCommentDetailActivity extends NewOfferRewardAnswerDetailActivity {
    /**
     * Intent key for the flag that decides whether the title bar shows an action to open the
     * parent post; stored in mShowRightBtn.
     */
    private static final String EXTRA_FUCK_BTN = "extra_fuck_btn";
    private boolean mShowRightBtn = false;
    /**
     * Id of the comment this screen shows; it is sent with every request here, including the
     * header like.
     */
    private String mPostCommentId;
    /**
     * Paging cursor holding the comment_id of the last reply bound so far. An empty value means
     * the next onGetNewComment loads the first page.
     */
    private String mLastId;
    /**
     * Built on first use in showCommentInput and reused after that; onDestroy dismisses it if it
     * exists.
     */
    private CommentInputDialog mCommentInputDialog;

    /**
     * Opens the screen with the title-bar post action hidden.
     */
    public static void open(Context context, String answer_id) {
        open(context, answer_id, false);
    }

    /**
     * Puts the comment id and the action flag in the intent; onCreate reads both back from there.
     */
    public static void open(Context context, String answer_id, boolean showFuckBtn) {
        Intent intent = new Intent(context, RegionPostCommentDetailActivity.class);
        intent.putExtra("post_comment_id", answer_id);
        intent.putExtra(EXTRA_FUCK_BTN, showFuckBtn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so the fields are already set if the
        // parent's onCreate reaches methods overridden here, such as onRequest.
        mShowRightBtn = getIntent().getBooleanExtra(EXTRA_FUCK_BTN, false);
        mPostCommentId = getIntent().getStringExtra("post_comment_id");
        super.onCreate(savedInstanceState);
        // Registers the item type for reply rows. Scrolling to the end triggers onGetNewComment,
        // which loads the page after mLastId.
        mAdapter.addRegister(new RegionPostCommentItem(false));
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                onGetNewComment();
            }
        });
        // The comment bar is made visible here, and taps on its trigger_area open the top-level
        // comment dialog.
        regionPostCommentBar.setVisibility(View.VISIBLE);
        View targetView = regionPostCommentBar.findViewById(R.id.trigger_area);
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentInput();
            }
        });
    }

    /**
     * Logged-out users go to the welcome screen instead of the dialog. The dialog's submit passes
     * the attached item's id and type only when artInfo is present; with no attachment, both are
     * null.
     */
    private void showCommentInput() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
        } else {
            if (mCommentInputDialog == null) {
                mCommentInputDialog = new CommentInputDialog.Builder(this)
                        .setSpec(0, 1)
                        .setSubmitCallback(new CommentInputDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmit(CommentInputDialog dialog, @Nullable VipProductionData artInfo, @Nullable List<File> files, @NonNull String message) {
                                postComment(dialog, message,
                                        artInfo == null ? null : artInfo.getObj_id(),
                                        artInfo != null ? String.valueOf(artInfo.getType()) : null);
                            }
                        })
                        .create(getSupportFragmentManager());
            }

            mCommentInputDialog.show();
        }
    }

    /**
     * Creates a new reply dialog on every call, showing the target's nickname. The dialog closes
     * right after onReplyComment is started, before the request has finished.
     */
    private void showReplayInput(final CommentData val) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
        } else {
            ReplayInputDialog dialog = new ReplayInputDialog(this, val.getNickname(), new ReplayInputDialog.OnSubmitClickListener() {
                @Override
                public void onSubmit(ReplayInputDialog dialog, @NonNull String message) {
                    onReplyComment(val, message);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Posts a top-level comment on mPostCommentId, with an optional attachment. doOnNext runs
     * before observeOn, so the attention update for a valid router target happens on the request's
     * thread. It runs whenever the call emits, and its own result is not observed. The input
     * dialog closes only on success. A failure closes just the loading dialog and shows the error
     * message, so the text stays in the input dialog.
     */
    private void postComment(@NonNull final CommentInputDialog dialog, String message, @Nullable String artId, @Nullable String artType) {
        showLoadingDialog();
        RepositoryProvider.providerCommentRepository().replayPostComment(mPostCommentId, message, artId, artType)
                .doOnNext(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement apiResult) throws Exception {
                        if (GZQRouter.getInstance().isValid()) {
                            RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                        }
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dialog.dismiss(true);
                        dismissLoadingDialog();
                        ToastUtils.show(R.string.commented_succeed);
                        // Reloads the header and the first page of replies so the new comment
                        // appears.
                        onRequest();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The comment dialog is kept for the whole activity, so it is dismissed here if it was
        // ever created.
        super.onDestroy();
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
        }
    }

    /**
     * Posts a reply to one comment. reply_to carries the target's comment_id, and post_comment_id
     * is this screen's comment. The attention update runs only when the API result reports
     * success.
     */
    private void onReplyComment(final CommentData data, String text) {
        showLoadingDialog();
        Request.build("?m=Api&c=Comment&a=add_post_comment_reply")
                .setMethod(1)
                .addBodyParams("post_comment_id", mPostCommentId)
                .addBodyParams("message", text)
                .addBodyParams("reply_to", data.getComment_id())
                .rx()
                .doOnNext(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        if (apiResult.isSuccess() && GZQRouter.getInstance().isValid()) {
                            RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                        }
                    }
                })
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        dismissLoadingDialog();
                        // 埋点
                        UmengTrackUtils.track(UMActionId.UM_20170922_10);
                        CreateUtils.trace(this, "", "回复成功");
                        // Reloads the header and the first page so the new reply shows up.
                        onRequest();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Loads the comment itself. On success it replaces the list header with that comment, marked
     * as the detail view, and sets the title. Reply paging is switched off until the first page
     * arrives through onGetNewComment. Errors are only printed, so the header and list stay as
     * they were.
     */
    @Override
    protected void onRequest() {
        Request.build("?m=Api&c=Post&a=get_comment_info")
                .setMethod(0)
                .addUrlParams("comment_id", mPostCommentId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, RegionCommentInfoVal>() {
                    @Override
                    public RegionCommentInfoVal apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionCommentInfoVal.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegionCommentInfoVal>() {
                    @Override
                    public void accept(final RegionCommentInfoVal regionCommentInfoVal) throws Exception {
                        mAdapter.setLoadMoreEnable(false);
                        mAdapter.clearHead();
                        regionCommentInfoVal.info.is_detail = true;
                        mAdapter.addHead(regionCommentInfoVal.info);
                        mTitleBar.setTitle("脑洞评论");
                        // The action opens the parent post by the post_id in the loaded info and
                        // closes this screen. It is only added when the screen was opened with the
                        // flag set.
                        if (mShowRightBtn) {
                            mTitleBar.setActionLabel("查看脑洞");
                            mTitleBar.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RegionPostDetailActivity.open(view.getContext(), regionCommentInfoVal.info.post_id);
                                    finish();
                                }
                            });
                        }
                        // Resetting the cursor makes the next fetch a first page, which clears the
                        // list in bindComment. This also causes any older load-more response still
                        // in flight to be dropped.
                        mLastId = "";
                        onGetNewComment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onGetNewComment() {
        // Snapshot of the cursor at request time. It decides whether this is a first page and lets
        // the response detect a later reset. Example: a load-more is sent with cursor "57", and
        // the user refreshes, so the cursor becomes "". The "57" response no longer matches and is
        // discarded.
        final String requestLastId = mLastId;
        Request.build("?m=Api&c=Comment&a=get_post_comment_new_reply_list")
                .setMethod(0)
                .addUrlParams("post_comment_id", mPostCommentId)
                .addUrlParams("last_id", mLastId)
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, CommentListData>() {
                    @Override
                    public CommentListData apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(CommentListData.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommentListData>() {
                    @Override
                    public void accept(CommentListData commentListData) throws Exception {
                        // The first-page flag comes from the cursor at request time. A response
                        // whose cursor was reset meanwhile is dropped.
                        if (!TextUtils.equals(requestLastId, mLastId)) {
                            mAdapter.finishLoadMore();
                            return;
                        }
                        bindComment(commentListData, TPUtil.isStrEmpty(requestLastId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On failure, only a load-more request closes the load-more footer. A
                        // failed first page leaves the list unchanged.
                        if (!TPUtil.isStrEmpty(requestLastId)) {
                            mAdapter.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * On a first page the list is replaced. An empty or missing result shows the empty state and
     * stops paging. Otherwise the reply lists are rebuilt from this page. On later pages an empty
     * result ends paging, and any other result is appended. In both cases mLastId becomes the id
     * of the last reply received. Example: ids 101, 102 and 103 leave mLastId at "103" for the
     * next request.
     */
    private void bindComment(CommentListData commentListData, boolean firstPage) {
        if (firstPage) {
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (commentListData == null || commentListData.getComments() == null || commentListData.getComments().size() <= 0) {
                mAdapter.setEmpty(2, 0, 0);
                mAdapter.setLoadMoreEnable(false);
            } else {
                // The inherited lists may not be created yet, so they are made on demand and then
                // cleared to drop replies from an earlier load.
                if (mListCommentData == null) {
                    mListCommentData = new ArrayList<>();
                }
                mListCommentData.clear();
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                mLastId = commentListData.getComments().get(commentListData.getComments().size() - 1).getComment_id();
                mListCommentData.addAll(commentListData.getComments());
                mList.addAll(commentListData.getComments());

                mAdapter.clearData();
                mAdapter.addDataList(mList);
                mAdapter.cancelEmpty();
                mAdapter.setLoadMoreEnable(true);
            }

        } else {
            // The load-more footer is closed before deciding whether more pages can follow.
            mAdapter.cancelEmpty();
            mAdapter.finishLoadMore();
            if (commentListData == null || commentListData.getComments() == null || commentListData.getComments().size() == 0) { // 证明没有更多数据了
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.setLoadMoreEnable(true);
                mListCommentData.addAll(commentListData.getComments());
                mAdapter.addDataList(commentListData.getComments());
                mLastId = commentListData.getComments().get(commentListData.getComments().size() - 1).getComment_id();
            }
        }
        // Runs after every bind, empty or not, so the loading widget and the pull-to-refresh
        // spinner both end.
        mLoadingWidget.setVisibility(View.GONE);
        mSwipeRefreshLayout.finishRefreshing();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe
    public void onResult(CommentEvent event) {
        // Routes item events by their type string. Every branch except the first casts event.data
        // to CommentData.
        if (event.type.equals("on_comment_reward_answer")) {
            showCommentInput();
        } else if (event.type.equals("on_comment_another")) {
            CommentData val = (CommentData) event.data;
            AnotherNewActivity.open(this, val.getUser_id());
        } else if (event.type.equals("on_comment_reply")) { // 回复
            CommentData val = (CommentData) event.data;
            showReplayInput(val);
        } else if (event.type.equals("on_comment_like")) { // 点赞
            CommentData val = (CommentData) event.data;
            // A reply that is already liked is ignored. Otherwise the first reply with the same
            // comment_id gets a like, a count one higher and a redraw at its data index plus one.
            // The redraw happens before the server is called.
            if (val.getHas_like() != 0) {
                return;
            }
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof CommentData) {
                    CommentData lst_val = (CommentData) mAdapter.getData().get(i);
                    if (lst_val.getComment_id().equals(val.getComment_id())) {
                        lst_val.setHas_like(1);
                        lst_val.setLike_num(lst_val.getLike_num() + 1);
                        mAdapter.notifyItemChanged(i + 1);
                        break;
                    }
                }
            }

            // The like request is sent only when getCurrentLifeState() is not 6, and its result is
            // not used. The local count has already been changed either way.
            if (getCurrentLifeState() != 6) {
                Request.build("?m=Api&c=Comment&a=like_post_comment_reply")
                        .setMethod(1)
                        .addBodyParams("comment_id", val.getComment_id())
                        .rx()
                        .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult>() {
                            @Override
                            public void accept(ApiResult apiResult) throws Exception {
                                // 点赞成功
                            }
                        });
            }
        } else if (event.type.equals("on_comment_report")) {
            CommentData val = (CommentData) event.data;
            showOperationDialog(this, val, ReportContentType.POST_COMMENT_REPLY);
        }
    }

    /**
     * Action 0 is reply and action 1 is report. Each checks login separately and sends logged-out
     * users to the welcome screen. Reports are filed against the reply's comment_id with the given
     * content type.
     */
    private void showOperationDialog(final BaseActivity activity, final CommentData data, final ReportContentType type) {
        new ActionSheet.Builder(activity)
                .setAction("回复", "举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int witch) {
                        actionSheet.hide();
                        if (witch == 0) { // 回复
                            if (SettingsManagement.isLogin()) {
                                showReplayInput(data);
                            } else {
                                WelcomeActivity.openWelcome(activity, true);
                            }
                        } else if (witch == 1) { // 举报
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(activity, true);
                            } else {
                                ReportActivity.openReportContent(activity, data.getComment_id(), type);
                            }
                        }
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {

                    }
                })
                .show();
    }

    /**
     * Handles a like on the header comment. The first header item with a matching comment_id is
     * marked liked and its like_num string goes up by one, for example "9" to "10". It is then
     * redrawn at its header index. A missing header list ends the handler before any change or
     * request.
     */
    @Override
    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        if (event.type.equals(NewOfferRewardActionApi.ADD_ANSWER_LIKE)) {
            RegionPostCommentVal val = (RegionPostCommentVal) event.data;
            if (mAdapter.getHeadList() == null) {
                return;
            }
            for (int i = 0; i < mAdapter.getHeadList().size(); i++) {
                if (mAdapter.getHeadList().get(i) instanceof RegionPostCommentVal) {
                    RegionPostCommentVal answers = (RegionPostCommentVal) mAdapter.getHeadList().get(i);
                    if (val.comment_id.equals(answers.comment_id)) {
                        answers.has_like = 1;
                        int like = TypeParseUtil.parseInt(answers.like_num);
                        answers.like_num = String.valueOf(like + 1);
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            // The server request uses this screen's mPostCommentId rather than the id carried by
            // the event. Like the reply like, it is sent only when getCurrentLifeState() is not 6,
            // and the success callback only records a tracking event.
            if (getCurrentLifeState() != 6) {
                Request.build("?m=Api&c=Post&a=add_post_comment_like")
                        .setMethod(1)
                        .addBodyParams("comment_id", mPostCommentId)
                        .rx()
                        .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult>() {
                            @Override
                            public void accept(ApiResult apiResult) throws Exception {
                                UmengTrackUtils.track(UMActionId.UM_20170922_09);
                            }
                        });
            }
        }
    }

    /**
     * Shape of the get_comment_info response; onRequest reads only info, which becomes the list
     * header.
     */
    private class RegionCommentInfoVal {
        public RegionPostCommentVal info;
    }
}
