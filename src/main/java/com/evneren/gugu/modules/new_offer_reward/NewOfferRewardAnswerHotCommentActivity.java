/*
 * Shows a paged list of comments on one answer, whose id comes from the "answer_id" intent extra,
 * and lets a registered user like, follow, open a commenter's page or reply. onRequest creates the
 * list API once and asks for the first page. Later pages go through the same API from the
 * adapter's load-more listener, which reads the last loaded comment id from mListCommentData as
 * the paging cursor. Taps inside comment items arrive as CommentEvent on EventBus, received only
 * between onStart and onStop. For a reply, showKeyBoard writes an "@nickname " prefix into the
 * edit box and stores its length on the CommentData kept as the box's tag, and the send button
 * cuts that prefix off before posting.
 */
package com.evneren.gugu.modules.new_offer_reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.comment.utils.ReplyNameFilter;
import com.evneren.gugu.modules.comment.widget.CommentItemRegister;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardAnswerHotCommentApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardCommentActionApi;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardAnswerHotCommentActivity extends BaseActivity {
    public static void open(Context context, String answerId) {
        Intent intent = new Intent(context, NewOfferRewardAnswerHotCommentActivity.class);
        intent.putExtra("answer_id", answerId);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so CommentEvents posted while the activity
        // is stopped never reach onResult.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private String mAnswerId;// 问题答案id
    protected RecyclerView mRecyclerView;
    protected LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private NewOfferRewardAnswerHotCommentApi mApi;
    /**
     * Copy of every comment loaded so far, kept beside the adapter's own data; only its last
     * element is read, to give the paging cursor.
     */
    private List<CommentData> mListCommentData;
    /**
     * Reused by every showKeyBoard call and cleared at the end of each one, so prefixes never pile
     * up.
     */
    private HtmlStringBuilder mBuilder;
    private EditText mEditText;
    private View mCommentBar;
    /**
     * Created lazily and shared by liking and replying.
     */
    private NewOfferRewardCommentActionApi mApiAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when it opens so the comment bar
        // above it stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_offer_reward_answer_hot_comment);

        mAnswerId = getIntent().getStringExtra("answer_id");

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new CommentItemRegister());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guarded because mApi exists only once onRequest has run.
                if (mApi != null) mApi.getCommentListNext();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the start of a drag, hides the comment bar
                // and throws away the draft text.
                closeAndClearKeyBoard(true);
            }
        });

        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry simply reruns the first-page request.
                onRequest();
            }
        });

        View buttonSend = findViewById(R.id.btn_send);
        mEditText = findViewById(R.id.edit_comment);
        mCommentBar = findViewById(R.id.comment_bar);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(NewOfferRewardAnswerHotCommentActivity.this, true);
                } else {
                    // The tag is set only by showKeyBoard, so pressing send does nothing until a
                    // comment to reply to has been chosen.
                    if (mEditText.getTag() != null && mEditText.getTag() instanceof CommentData) {
                        CommentData data = (CommentData) mEditText.getTag();
                        // If the reply prefix measured 5 characters and the box now holds 7, only
                        // the last 2 characters are sent.
                        String content = mEditText.getText().toString().substring(data.getReplyNameLength());// 去除回复的人名字符
                        onReplyComment(data, content);
                    }
                }
            }
        });
        mCommentBar.setVisibility(View.GONE);
        onRequest();
    }

    @Override
    public void onBackPressed() {
        closeKeyboard(mEditText);
        // The default back handling is not called; finish runs 300 ms after the keyboard is asked
        // to close.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    private void onRequest() {
        if (mApi == null) {
            mApi = new NewOfferRewardAnswerHotCommentApi();
        }
        mApi.getAnswerHotCommentList(mAnswerId, new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // Returns the id of the last loaded comment, or null when nothing is loaded yet or
                // the last entry is null.
                if (mListCommentData != null && mListCommentData.size() > 0 && mListCommentData.get(mListCommentData.size() - 1) != null) {
                    return mListCommentData.get(mListCommentData.size() - 1).getComment_id();
                }
                return null;
            }
        }, new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // The list is created on the first refresh and emptied on every refresh. Load more
                // is switched on only when the page holds comments, so an empty first page leaves
                // it off.
                if (mListCommentData == null) {
                    mListCommentData = new ArrayList<>();
                }
                mListCommentData.clear();
                if (data != null && data.getComments().size() > 0) {
                    mListCommentData.addAll(data.getComments());
                    mAdapter.addDataList(data.getComments());
                    mAdapter.setLoadMoreEnable(true);
                }
                mAdapter.notifyDataSetChanged();

                // The loading widget is hidden on any successful refresh, even one that returned
                // no comments.
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                // Relies on an earlier refresh having created mListCommentData.
                mListCommentData.addAll(data.getComments());
                mAdapter.addDataList(data.getComments());
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops the adapter from asking for further pages.
                mAdapter.setLoadMoreEnable(false);
            }
        });
    }

    @Subscribe
    public void onResult(CommentEvent event) {
        // Opens the commenter's profile screen using their user id.
        if (event.type.equals("on_comment_another")) {
            CommentData data = (CommentData) event.data;
            AnotherNewActivity.open(this, data.getUser_id());
        }
        if (event.type.equals("on_comment_reply")) {
            // Unregistered users go to the welcome screen instead of getting the reply bar.
            if (Settings.isRegistered()) {
                CommentData data = (CommentData) event.data;
                showKeyBoard(data.getNickname(), data);
            } else {
                WelcomeActivity.openWelcome(this, true);
            }
        }
        if (event.type.equals("on_comment_like")) {// 点赞
            CommentData data = (CommentData) event.data;
            // Acts only on a comment not yet liked. The first adapter item with the same comment
            // id is marked liked and its count raised by one before the request is sent. Both
            // callbacks are empty, so the list keeps showing the like whatever the server answers.
            if (data.getHas_like() == 0) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof CommentData) {
                        CommentData tmpData = (CommentData) mAdapter.getData().get(i);
                        if (tmpData.getComment_id().equals(data.getComment_id())) {
                            tmpData.setHas_like(1);
                            tmpData.setLike_num(tmpData.getLike_num() + 1);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }

                // 6 表示页面已销毁
                if (getCurrentLifeState() != 6) {
                    if (mApiAction == null) {
                        mApiAction = new NewOfferRewardCommentActionApi();
                    }
                    mApiAction.likeAnswerCommentRequest(data.getComment_id(), new StatusCallback(this){
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
            }
        } else if (event.type.equals("on_comment_follow")) {
            CommentData data = (CommentData) event.data;
            onFollow(data);
        }
    }

    private void onFollow(final CommentData data) {
        // The result is handled on the main thread. On success, every adapter item by the same
        // user is marked followed, with no early break because one user can have several comments.
        // An error shows a toast with the exception's description.
        RepositoryProvider.providerUser().follow(data.getUser_id())
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement result) throws Exception {
                        ToastUtils.show(R.string.follow_success);
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            if (mAdapter.getData().get(i) instanceof CommentData) {
                                CommentData tmpData = (CommentData) mAdapter.getData().get(i);
                                if (tmpData.getUser_id().equals(data.getUser_id())) {
                                    tmpData.setHas_follow(1);
                                    mAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Opens the comment bar and keyboard to reply to data, with "@" plus hint as an
     * uneditable-looking prefix.
     */
    public void showKeyBoard(String hint, CommentData data) {
        mCommentBar.setVisibility(View.VISIBLE);
        if (mBuilder == null) {
            mBuilder = new HtmlStringBuilder();
        }
        // Filters are cleared first so that the previous reply's ReplyNameFilter does not act on
        // the new prefix as setText runs.
        mEditText.setFilters(new InputFilter[]{});
        StringBuilder stringBuilder = new StringBuilder();
        if (hint != null) stringBuilder.append("@"+hint);
        // A null hint gives no prefix at all, so len below becomes 0 and nothing is stripped on
        // send.
        if (!stringBuilder.toString().trim().equals("")) {
            mBuilder.appendColorStr("#507daf", stringBuilder.toString()).appendSpace();
        }
        CharSequence text = mBuilder.build();
        mEditText.setText(text);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        toggleKeyboard(mEditText, true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);

        // len counts the whole prefix, including the trailing space, and the cursor is placed
        // after it.
        int len = mEditText.getText().length();
        mEditText.setSelection(len);

        mBuilder.clear();

        // The new filter and the length stored on data both use the same len, which the send
        // button later passes to substring.
        mEditText.setFilters(new InputFilter[]{new ReplyNameFilter(len, mEditText)});
        data.setReplyNameLength(len);
        mEditText.setTag(data);
    }

    // 回复评论
    private void onReplyComment(final CommentData data, String content) {
        if (mApiAction == null) {
            mApiAction = new NewOfferRewardCommentActionApi();
        }
        mApiAction.addAnswerCommentRequest(mAnswerId, content, data.getComment_id(), null, null, new SingleTypeCallback<CommentData>(this) {
            @Override
            public void onSuccess(CommentData result) {
                // On success it records a "回复成功" trace with an empty game name and, when the
                // router holds a valid target, fires the attention request without looking at its
                // result.
                String game = "";
                String sceneName = "回复成功";
                CreateUtils.trace(this, game, sceneName);
                if (GZQRouter.getInstance().isValid()) {
                    RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Hides the bar and the keyboard, the keyboard both through the input method service and
     * through the base class helper. The text is cleared only when isClear is true.
     */
    public void closeAndClearKeyBoard(boolean isClear) {
        mCommentBar.setVisibility(View.GONE);
        if (isClear) mEditText.setText("");
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        closeKeyboard(mEditText);
    }
}
