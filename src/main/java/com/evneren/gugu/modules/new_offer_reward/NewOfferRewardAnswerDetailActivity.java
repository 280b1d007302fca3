/*
 * Shows one reward answer as a header row, with its comments in a paged list below it. The
 * activity is opened through open() with an answer id. onRequest loads the answer info, then
 * onGetNewComment loads the first page of comments, and CommitData rebuilds the adapter from mData
 * and mList. Scrolling to the end loads further pages, using the id of the last loaded comment as
 * the cursor. EventBus is registered from onCreate to onDestroy so that rows can post comment and
 * answer events here. The handlers update rows in place, send like or accept requests, or open the
 * reply, report and edit screens. A posted comment or reply reloads the page through onRequest.
 */
package com.evneren.gugu.modules.new_offer_reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.comment.domain.CommentMore;
import com.evneren.gugu.modules.comment.domain.CommentTag;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.comment.widget.CommentItemRegister;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardAnswerDetailApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardCommentActionApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswersInfoVal;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardAnswerDetailApi;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardCommentRegister;
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;
import com.evneren.gugu.modules.weibo.ImaginationAnswerPublishActivity;
import com.evneren.gugu.modules.weibo.event.SquareMessageAnswerEvent;
import com.evneren.gugu.modules.weibo.presenter.ModifyImaginationAnswerActivityPresenter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardAnswerDetailActivity extends BaseActivity {
    /**
     * Created lazily by onRequest or onGetNewComment. The same instance serves the info request,
     * the first comment page and load-more, so the load-more listener skips while it is still
     * null.
     */
    private INewOfferRewardAnswerDetailApi mApi;
    /**
     * Created on the first comment like and reused for later likes.
     */
    private NewOfferRewardCommentActionApi mApiAction;
    /**
     * Built once by showCommentInput and reused on later taps. It is dismissed and cleared in
     * onDestroy.
     */
    private CommentInputDialog mCommentInputDialog;
    /**
     * Read from the "answer_id" extra in onCreate. Every request, reply and navigation in this
     * screen uses it.
     */
    private String mAnswerId;

    /**
     * Answer info from the latest successful onRequest. CommitData puts its info object in the
     * header and reads its type for the title.
     */
    protected NewOfferRewardAnswersInfoVal mData;
    /**
     * Rows handed to the adapter as data on each refresh. It is cleared and refilled, not
     * replaced, so the adapter gets the same list instance each time.
     */
    protected ArrayList<Object> mList;
    /**
     * Comments loaded so far across pages. Its last element's comment id is the cursor for the
     * next page.
     */
    protected List<CommentData> mListCommentData;
    protected LoadMoreRecyclerAdapter mAdapter;
    protected TextActionTitleBar mTitleBar;
    protected ComicLoadingWidget mLoadingWidget;
    protected ChuManRefreshLayout mSwipeRefreshLayout;
    protected View regionPostCommentBar;
    protected RecyclerView mRecyclerView;

    /**
     * Copied from mData.info.type in CommitData. A value of 4 selects the second title and the
     * imagination editor when the answer is edited.
     */
    private int mAnswerType;


    /**
     * The extra key here must match the one onCreate reads back, or mAnswerId is null for every
     * request.
     */
    public static void open(Context context, String answerId) {
        Intent intent = new Intent(context, NewOfferRewardAnswerDetailActivity.class);
        intent.putExtra("answer_id", answerId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered here to match the register call in onCreate. Otherwise a
        // finished activity would keep receiving comment and answer events.
        super.onDestroy();
        // The reusable comment dialog is closed and dropped so it does not outlive the activity.
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
            mCommentInputDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any rows exist, so events from header and comment rows are delivered
        // from the first bind.
        EventBus.getDefault().register(this);
        // The keyboard stays hidden on entry. The window resizes when it opens, so the comment bar
        // above it stays on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAnswerId = getIntent().getStringExtra("answer_id");
        setContentView(R.layout.activity_offer_reward_answer_detail);
        mTitleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        // The title stays blank until CommitData knows the answer type.
        mTitleBar.setTitle("");
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.pull_to_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull, through a Handler on the calling
                // thread's looper. finishRefreshing in CommitData or onFail ends the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        regionPostCommentBar = findViewById(R.id.region_post_comment);
        regionPostCommentBar.setVisibility(View.VISIBLE);

        // Tapping the bottom bar opens the comment dialog, which applies the login check.
        regionPostCommentBar.findViewById(R.id.trigger_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentInput();
            }
        });


        // Each register maps a data class to a row layout. The two anonymous registers below bind
        // CommentTag and CommentMore through getDataClass, and the adapter picks a holder by the
        // class of each item.
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new NewOfferRewardCommentRegister());
        mAdapter.addRegister(new CommentItemRegister());
        mAdapter.addRegister(new AbsSingleRecyclerRegister<CommentTag>(R.layout.view_comment_tag_bar) {
            @Override
            public Class<? extends CommentTag> getDataClass() {
                return CommentTag.class;
            }

            @Override
            public BaseRecyclerHolder<CommentTag> onCreateHolder(View view, int viewType) {
                return new TagBarHolder(view, viewType);
            }
        });
        mAdapter.addRegister(new AbsSingleRecyclerRegister<CommentMore>(R.layout.view_comment_more) {
            @Override
            public Class<? extends CommentMore> getDataClass() {
                return CommentMore.class;
            }

            @Override
            public BaseRecyclerHolder<CommentMore> onCreateHolder(View view, int viewType) {
                return new MoreHolder(view, viewType);
            }
        });
        // Next pages arrive in onLoadMoreDataSuccess or onNoMoreData of the callback passed in
        // onGetNewComment.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mApi != null) {
                    mApi.getAnswerCommentListNext();
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // The retry click on this widget reruns the whole load, starting from the answer info.
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                onRequest();
            }
        });
        // First load. The widget stays visible until CommitData hides it or onFail switches its
        // state.
        onRequest();
    }

    /**
     * Opens the comment dialog for the answer itself. A user who is not logged in is sent to the
     * welcome screen instead, and no dialog is built.
     */
    private void showCommentInput() {
        //本地登录的用户不为空
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        if (mCommentInputDialog == null) {
            mCommentInputDialog = new CommentInputDialog.Builder(this)
                    .setSpec(0, 1)
                    .setSubmitCallback(new CommentInputDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmit(CommentInputDialog dialog,
                                             @Nullable VipProductionData production,
                                             @Nullable List<File> images,
                                             @NonNull String content) {
                            // Content under 5 characters is rejected with a toast, and the dialog
                            // stays open. The same 5 is formatted into the message so the limit
                            // and the text agree. Example: "good" has length 4, so it is rejected.
                            // When no production is attached, both obj_id and type are passed as
                            // null.
                            if (content.length() < 5) {
                                ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
                                return;
                            }
                            // 提交
                            postComment(dialog, content,
                                    production == null ? null : production.getObj_id(),
                                    production == null ? null : String.valueOf(production.getType()));
                        }
                    })
                    .create(getSupportFragmentManager());
        }
        mCommentInputDialog.show();
    }

    /**
     * Posts a top-level comment on the answer. The success path closes the input dialog, hides the
     * loading dialog, shows a toast and reloads the page. The error path only hides the loading
     * dialog and shows the error message, leaving the input dialog open with its text.
     */
    private void postComment(CommentInputDialog dialog, String content, @Nullable String obj_id, @Nullable String type) {
        showLoadingDialog();
        RepositoryProvider.providerRewardRepository()
                .replayRewardAnswer(mAnswerId, content, obj_id, type)
                .doOnNext(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        // doOnNext runs before observeOn, so this extra attention call happens off
                        // the main thread. Its result is not observed, and it fires only when the
                        // router reports a valid target.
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
                        // 刷新列表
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1020 with RESULT_OK reloads the page.
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            onRequest();
        }
        // Every result is also passed to RewardAnswerActivity.handleModifyOnResult. When it
        // reports success after an edit, the page reloads and a SquareMessageAnswerEvent tells
        // other screens that the answer changed.
        RewardAnswerActivity.handleModifyOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                if (success) {
                    onRequest();
                    // 发送广播通知
                    EventBus.getDefault().post(new SquareMessageAnswerEvent());
                }
            }
        });
    }

    /**
     * Reload entry point used by the first load, pull-to-refresh, retry, posting and editing. On
     * success it stores the answer and chains into onGetNewComment, which ends in CommitData. On
     * failure it shows the loading widget in its failed state and stops the refresh spinner.
     */
    protected void onRequest() {
        if (mApi == null) {
            mApi = new NewOfferRewardAnswerDetailApi();
        }
        mApi.getAnswerInfo(mAnswerId, new SingleTypeCallback<NewOfferRewardAnswersInfoVal>(null) {
            @Override
            public void onSuccess(NewOfferRewardAnswersInfoVal data) {
                // Load-more stays off while the first page is reloaded. CommitData turns it back
                // on only when comments came back.
                mAdapter.setLoadMoreEnable(false);
                mData = data;
                onGetNewComment();
            }

            @Override
            public void onFail(String msg) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
                mSwipeRefreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Dispatches row events by their type string. For every type except the comment-on-answer one,
     * event.data must be a CommentData, because it is cast without a check.
     */
    @Subscribe
    public void onResult(CommentEvent event) {
        if (event.type.equals("on_comment_reward_answer")) {
            if (SettingsManagement.isLogin()) {
                showCommentInput();
            } else {
                WelcomeActivity.openWelcome(this, true);
            }
        } else if (event.type.equals("on_comment_another")) {
            AnotherNewActivity.open(this, ((CommentData) event.data).getUser_id());
        } else if (event.type.equals("on_comment_reply")) {
            if (SettingsManagement.isLogin()) {
                showReplayInput((CommentData) event.data);
            } else {
                WelcomeActivity.openWelcome(this, true);
            }
        } else if (event.type.equals("on_comment_like")) {
            final CommentData data = (CommentData) event.data;
            // A like event on a comment already liked does nothing, so repeated taps neither count
            // twice nor send a second request.
            if (data.getHas_like() != 0) return;
            // Finds the first comment row with the same comment id, marks it liked and adds one to
            // its count. Positions shift by one for the answer header, so a comment at data index
            // 0 is refreshed at adapter position 1.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof CommentData) {
                    CommentData val = (CommentData) mAdapter.getData().get(i);
                    if (val.getComment_id().equals(data.getComment_id())) {
                        val.setHas_like(1);
                        val.setLike_num(val.getLike_num() + 1);
                        // +1 skips the answer header row
                        mAdapter.notifyItemChanged(i + 1);
                        break;
                    }
                }
            }
            // The request is sent only when getCurrentLifeState() is not 6. Its callbacks are
            // empty, so the local count and flag stay as set whatever the server returns.
            if (getCurrentLifeState() != 6) {
                if (mApiAction == null) {
                    mApiAction = new NewOfferRewardCommentActionApi();
                }
                mApiAction.likeAnswerCommentRequest(data.getComment_id(), new StatusCallback(this) {
                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        } else if (event.type.equals("on_comment_report")) {
            // Opens a sheet with reply and report actions for this comment. The report is filed as
            // a reward answer reply.
            showOperationDialog(this, (CommentData) event.data, ReportContentType.REWARD_ANSWER_REPLY);
        } else if (event.type.equals("on_comment_follow")) {
            onFollow((CommentData) event.data);
        }
    }

    /**
     * Follows the comment author. The loading dialog and the lifecycle come from
     * bindLoadingAndLife. On success, every comment row by that user is marked followed, with no
     * break, since one user can have several comments in the list. Positions again add one for the
     * header row.
     */
    private void onFollow(final CommentData val) {
        RepositoryProvider.providerUser().follow(val.getUser_id())
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(element -> {
                    ToastUtils.show(R.string.follow_success);
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (mAdapter.getData().get(i) instanceof CommentData) {
                            CommentData v = (CommentData) mAdapter.getData().get(i);
                            if (v.getUser_id().equals(val.getUser_id())) {
                                v.setHas_follow(1);
                                mAdapter.notifyItemChanged(i + 1);
                            }
                        }
                    }
                }, e -> ToastUtils.show(ExceptionUtils.getDescription(e)));
    }

    /**
     * The login check is repeated here because this method is reached from both the event handler
     * and the action sheet. A new dialog is created on each call, labeled with the commenter's
     * nickname, and its submit goes to onReplyComment.
     */
    private void showReplayInput(final CommentData val) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        ReplayInputDialog dialog = new ReplayInputDialog(this, val.getNickname(), new ReplayInputDialog.OnSubmitClickListener() {
            @Override
            public void onSubmit(ReplayInputDialog dialog, @NonNull String content) {
                onReplyComment(dialog, val, content);
            }
        });
        dialog.show();
    }

    /**
     * The three type checks are separate ifs rather than else-if, so each event is matched against
     * all of them.
     */
    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        // An answer like updates the header row in place. like_num is a string, so it is parsed,
        // incremented and stored back; for example "9" becomes "10". Header rows come first in the
        // adapter, so index i is also the adapter position. The like request is sent only when a
        // header list exists and the life state is not 6.
        if (event.type.equals(NewOfferRewardActionApi.ADD_ANSWER_LIKE)) {
            NewOfferRewardAnswers data = (NewOfferRewardAnswers) event.data;
            if (mAdapter.getHeadList() != null) {
                for (int i = 0; i < mAdapter.getHeadList().size(); i++) {
                    if (mAdapter.getHeadList().get(i) instanceof NewOfferRewardAnswers) {
                        NewOfferRewardAnswers val = (NewOfferRewardAnswers) mAdapter.getHeadList().get(i);
                        if (data.answer_id.equals(val.answer_id)) {
                            val.has_like = 1;
                            val.like_num = String.valueOf(TypeParseUtil.parseInt(val.like_num) + 1);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                if (getCurrentLifeState() != 6) {
                    new NewOfferRewardActionApi().addAnswerLikeRequest(data.answer_id);
                }
            }

        }
        // Type 4 answers open the imagination editor with the modify presenter, and other types
        // open the reward answer editor. Both start for a result, so a successful edit returns
        // through onActivityResult and reloads.
        if (event.type.equals("on_edit_reward_answer")) {
            if (getCurrentLifeState() != 6) {
                NewOfferRewardAnswers answer = (NewOfferRewardAnswers) event.data;
                if(mAnswerType == 4)
                    ImaginationAnswerPublishActivity.modifyAnswerForResult(this, ModifyImaginationAnswerActivityPresenter.class, answer);
                else
                    RewardAnswerActivity.openModifyForResult(this, answer);
            }
        }
        // For acceptance, event.data is the answer id string, not an answer object. The matching
        // header row is marked accepted and redrawn.
        if (event.type.equals(NewOfferRewardActionApi.ACCEPT_REWARD_QUESTION)) {
            String answer_id = (String) event.data;
            if (mAdapter.getHeadList() != null) {
                for (int i = 0; i < mAdapter.getHeadList().size(); i++) {
                    if (mAdapter.getHeadList().get(i) instanceof NewOfferRewardAnswers) {
                        NewOfferRewardAnswers val = (NewOfferRewardAnswers) mAdapter.getHeadList().get(i);
                        if (answer_id.equals(val.answer_id)) {
                            val.is_accept = 1;
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }

    }


    /**
     * Rebuilds the whole list from the latest fetch. The precondition is that mData and mData.info
     * are set, as onRequest's success does before it calls onGetNewComment. The header is replaced
     * by the answer, marked as a detail view, and the data is replaced by mList. Load-more is
     * enabled only when comments exist; otherwise the empty state is shown. The title is then
     * chosen from the answer type.
     */
    protected void CommitData() {
        mAdapter.clearHead();
        mData.info.is_detail = true;
        mAdapter.addHead(mData.info);
        mAdapter.clearData();
        mAdapter.addDataList(mList);
        mAdapter.cancelEmpty();
        if (mList.size() > 0) {
            mAdapter.setLoadMoreEnable(true);
        } else {
            mAdapter.setEmpty(2, 0, 0);
        }
        mAdapter.notifyDataSetChanged();
        mLoadingWidget.setVisibility(View.GONE);
        mSwipeRefreshLayout.finishRefreshing();
        if(mData != null && mData.info != null){
            mAnswerType = mData.info.type;
            if(mAnswerType != 4)
                mTitleBar.setTitle("悬赏回答");
            else
                mTitleBar.setTitle("脑洞回答");
        }

    }

    /**
     * Back press finishes the activity 300 ms later instead of calling the superclass.
     */
    @Override
    public void onBackPressed() {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Button 0 is reply and button 1 is report, matching the order in setAction. Both require a
     * login, and the sheet is hidden before either action runs. The report passes the comment id
     * together with the given content type.
     */
    private void showOperationDialog(final BaseActivity activity, final CommentData data, final ReportContentType type) {
        new ActionSheet.Builder(activity)
                .setAction("回复", "举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int whichButton) {
                        actionSheet.hide();
                        if (whichButton == 0) {
                            if (SettingsManagement.isLogin()) {
                                showReplayInput(data);
                            } else {
                                WelcomeActivity.openWelcome(activity, true);
                            }
                        } else if (whichButton == 1) {
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(activity, true);
                            } else {
                                ReportActivity.openReportContent(new ContextProxy(activity), data.getComment_id(), type);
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
     * 获取热门回复
     */
    @SuppressWarnings("unchecked")
    private void onGetHotComment() {
        if (mApi == null) {
            mApi = new NewOfferRewardAnswerDetailApi();
        }
        mApi.getAnswerHotCommentList(mAnswerId, new SingleTypeCallback<CommentListData>(null) {
            @Override
            public void onSuccess(CommentListData data) {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                int count = TypeParseUtil.parseInt(data.getCount());
                if (count != 0) {
                    CommentTag commentTag = new CommentTag();
                    commentTag.setComment_type("热门评论");
                    commentTag.setComment_count(count);
                    mList.add(commentTag);
                    mList.addAll(data.getComments());
                    CommentMore commentMore = new CommentMore();
                    if (count >= 5) {
                        commentMore.setShowMore(true);
                    }
                    mList.add(commentMore);
                }
                onGetNewComment();
            }

            @Override
            public void onFail(String msg) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }

    /**
     * 获取最新评论列表
     */
    @SuppressWarnings("unchecked")
    protected void onGetNewComment() {
        // Loads comments with a cursor-based page. getLastID returns the id of the last comment
        // loaded so far. It returns null when nothing is loaded or the last entry is null, which
        // asks for the first page. Example: after comments with ids a, b and c, the next page is
        // requested after c.
        if (mApi == null) {
            mApi = new NewOfferRewardAnswerDetailApi();
        }
        mApi.getAnswerNewCommentList(mAnswerId, new IFlowPageLastID() {
            @Override
            public String getLastID() {
                if (mListCommentData != null && mListCommentData.size() > 0) {
                    if (mListCommentData.get(mListCommentData.size() - 1) != null) {
                        return mListCommentData.get(mListCommentData.size() - 1).getComment_id();
                    }
                }
                return null;
            }
        }, new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                if (mListCommentData == null) {
                    mListCommentData = new ArrayList<>();
                }
                mListCommentData.clear();
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                // A null response or an empty comment list leaves both lists empty, so CommitData
                // shows the empty state and keeps load-more off.
                if (data != null && data.getComments().size() > 0) {
                    mListCommentData.addAll(data.getComments());
                    mList.addAll(mListCommentData);
                }
                CommitData();
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                // Expects mListCommentData to exist from an earlier refresh. New comments go to
                // it, which advances the cursor, and straight to the adapter; they are not added
                // to mList.
                mListCommentData.addAll(data.getComments());
                mAdapter.addDataList(data.getComments());
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops further page requests until a refresh through CommitData turns load-more
                // back on.
                mAdapter.setLoadMoreEnable(false);
            }
        });
    }

    /**
     * Posts a reply to a single comment, using the same flow as postComment. The comment id is the
     * reply target, and no production is attached. Success reloads the page; failure keeps the
     * reply dialog open.
     */
    private void onReplyComment(final ReplayInputDialog dialog, final CommentData data, final String content) {
        showLoadingDialog();
        RepositoryProvider.providerRewardRepository()
                .replayRewardAnswerReplay(mAnswerId, data.getComment_id(), content, null, null)
                .doOnNext(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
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
                        ToastUtils.show(R.string.reply_succeed);
                        // 刷新列表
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
     * 查看更多评论页面
     */
    private void onMore() {
        // Opens the full hot comment screen for the same answer. It is reached from the more link
        // in MoreHolder.
        NewOfferRewardAnswerHotCommentActivity.open(this, mAnswerId);
    }

    /**
     * The click listener is set once per holder in the constructor. setData only toggles the
     * link's visibility, depending on whether the row asks for it.
     */
    private class MoreHolder extends BaseRecyclerHolder<CommentMore> {

        private TextView tvMore;

        MoreHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMore();
                }
            });
        }

        @Override
        public void setData(CommentMore data) {
            super.setData(data);
            if (data.isShowMore()) {
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(getString(R.string.blog_detail_comment_more));
            } else {
                tvMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One HtmlStringBuilder is kept per holder and cleared after each build, so a recycled row
     * does not carry over the previous label. Example: a type of T with a count of 12 binds as
     * "T(12)".
     */
    private class TagBarHolder extends BaseRecyclerHolder<CommentTag> {

        private TextView textBar;
        private HtmlStringBuilder builder;

        TagBarHolder(View itemView, int viewType) {
            super(itemView, viewType);
            textBar = (TextView) itemView.findViewById(R.id.bar_text);
            builder = new HtmlStringBuilder();
        }

        @Override
        public void setData(CommentTag data) {
            super.setData(data);
            builder.appendStr(data.getComment_type()).appendStr("(").appendInt(data.getComment_count()).appendStr(")");
            textBar.setText(builder.build());
            builder.clear();
        }
    }
}
