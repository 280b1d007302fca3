/*
 * Shows one blog post and its comments in a single list, with the Blog at position 0 and
 * BlogComment rows after it. The presenter loads data and calls back through the View methods to
 * set the like bar, rebuild the list or add pages of comments. The bottom input bar shows the like
 * button while the text is empty and the submit button otherwise. Replying puts a "回复nickname:"
 * prefix in the input and tags the EditText with a Pair of the target comment and the prefix
 * length; submit uses that tag to strip the prefix and send the reply id. EventBus registration,
 * from onCreate to onDestroy, keeps each listed comment's follow flag in step with follow and
 * unfollow events.
 */
package com.evneren.gugu.module.subscribe.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterConvert;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.circle_of_concern.BlogComment;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleOfConcernDetailActivity extends MvpActivity<CircleOfConcernDetailPresenter> implements CircleOfConcernDetailPresenter.View, DetailAdapterConvert.Listener, CommentAdapterConvert.Listener {

    /**
     * Index 0 is the blog and later indexes are comments; appendComments, getFirstCommentId and
     * clearComments all rely on this layout.
     */
    private MultipleRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private ChuManRefreshLayout mSwipeRefreshLayout;

    private View likeBtn;
    private ImageView likeIcon;
    private TextView likeCount;
    private EditText mEtComment;
    private View mInputMask;
    private TextView mTvSubmit;

    private static final String EXTRA_ID                   = "EXTRA_ID";
    private static final String EXTRA_LOCATION_COMMENT_ID  = "EXTRA_LOCATION_COMMENT_ID";

    /**
     * Passes a null comment id, so no location extra is added.
     */
    public static void open(Context context, String id) {
        openByComment(context, id, null);
    }

    /**
     * The comment id extra is added only when it is non-empty, so onCreate reads null for it
     * otherwise.
     */
    public static void openByComment(Context context, String id, String commentId) {
        Intent intent = new Intent(context, CircleOfConcernDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        if (!TPUtil.isStrEmpty(commentId)) {
            intent.putExtra(EXTRA_LOCATION_COMMENT_ID, commentId);
        }
        context.startActivity(intent);
    }

    @Override
    @NonNull
    protected CircleOfConcernDetailPresenter createPresenter() {
        return new CircleOfConcernDetailPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_of_concern_detail);
        EventBus.getDefault().register(this);

        String id = getIntent().getStringExtra(EXTRA_ID);
        String locationCommentId = getIntent().getStringExtra(EXTRA_LOCATION_COMMENT_ID);
        // The presenter receives the ids before the empty check below, so init runs even when the
        // activity then finishes.
        getPresenter().init(id, locationCommentId);

        // With a null or empty id the method returns before any view is looked up, leaving every
        // view field null.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show(getString(R.string.data_parse_error));
            finish();
            return;
        }

        mSwipeRefreshLayout = findViewById(R.id.pull_to_refresh);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setRefreshListener(() -> getPresenter().loadComment(true));
        mSwipeRefreshLayout.setLodeMoreListener(() -> getPresenter().loadComment(false));

        // Both converters get this activity as their Listener, so taps in list rows arrive at the
        // onClick methods below.
        mAdapter = MultipleRecyclerAdapter.create(this)
                .register(new DetailAdapterConvert(this))
                .register(new CommentAdapterConvert(this))
                .register(new EmptyAdapterConvert());
        // The adapter's own load-more is off; paging comes only from the refresh layout's
        // load-more listener.
        mAdapter.setEnableLoadMore(false);
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        likeBtn = findViewById(R.id.like_btn);
        likeIcon = findViewById(R.id.like_icon);
        likeCount = findViewById(R.id.like_count);
        mTvSubmit = findViewById(R.id.tv_submit);
        mEtComment = findViewById(R.id.et_comment);
        mInputMask = findViewById(R.id.input_mask);

        //输入控制
        RxTextView.textChanges(mEtComment)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(sequence -> {
                    // throttleLast keeps only the latest text in each 100 ms window. A reply
                    // prefix alone counts as non-empty, so it already shows the submit button.
                    if (!TextUtils.isEmpty(sequence)) {
                        likeBtn.setVisibility(View.GONE);
                        mTvSubmit.setVisibility(View.VISIBLE);
                    } else {
                        likeBtn.setVisibility(View.VISIBLE);
                        mTvSubmit.setVisibility(View.GONE);
                    }
                }, LogUtils::e);

        //发布评论
        mTvSubmit.setOnClickListener(v -> {
            // Uses Settings.isRegistered, while the like, report and follow handlers check
            // SettingsManagement.isLogin instead.
            if (!Settings.isRegistered()) {
                WelcomeActivity.openWelcome(this, true);
            } else {
                String comment = mEtComment.getText().toString();
                String replyUserId  = null;
                // Set only by onClickComment: first is the comment being replied to and second is
                // the length of the reply prefix.
                Pair<BlogComment, Integer> replyUserTag = (Pair<BlogComment, Integer>) mEtComment.getTag();
                if (replyUserTag != null) {
                    // Drops the prefix, so with second = 7 and input "回复Tom: hi!" of 10
                    // characters, only the last 3 are sent, along with the target comment's id.
                    comment = comment.substring(replyUserTag.second);
                    replyUserId = replyUserTag.first.id;
                }
                getPresenter().publishComment(comment, replyUserId);
            }
        });

        //遮罩
        RxView.touches(mInputMask)
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(event -> {
                    // throttleFirst passes one touch event per 200 ms, and only a press-down hides
                    // the keyboard.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        KeyboardUtils.hide(mEtComment);
                    }
                });

        //键盘监听
        RxUtil.keyboardWatcher(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(show -> {
                    // The mask covers the screen only while the keyboard is up, so a tap outside
                    // the input closes the keyboard.
                    if (show) {
                        mInputMask.setVisibility(View.VISIBLE);
                    } else {
                        mInputMask.setVisibility(View.GONE);
                    }
                });

        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setOnLoadingAgainClickListener(v -> getPresenter().loadInfo());

        // Loads the blog; the retry button above repeats the same call after a failure.
        getPresenter().loadInfo();
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(null, false, false);
    }

    @Override
    public void showLoading() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void showLoadingFail() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void hideLoading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void finishRefreshing() {
        mSwipeRefreshLayout.finishRefreshing();
    }

    @Override
    public void finishLoadmore() {
        mSwipeRefreshLayout.finishLoadmore();
    }

    /**
     * The liked state is also stored as a Boolean tag on the icon.
     */
    private void updateLikeHeartState(boolean hasLike) {
        if (hasLike) {
            likeIcon.setImageResource(R.drawable.icon_zan_pre_44);
        } else {
            likeIcon.setImageResource(R.drawable.icon_zan_44);
        }
        likeIcon.setTag(hasLike);
    }

    /**
     * A zero or negative count hides the label instead of showing 0.
     */
    private void setLikeCount(int count) {
        if (count > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(StringUtils.formatUnit(count));
        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Null until initDetailInfo runs; clearComments checks for null before adding it,
     * resetComments does not.
     */
    private Blog blog;

    @Override
    public void initDetailInfo(@NonNull final Blog blog) {
        this.blog = blog;

        // hasLike is 1 when the blog is liked; any other value counts as not liked.
        updateLikeHeartState(this.blog.hasLike == 1);
        setLikeCount(this.blog.likeNum);

        likeBtn.setOnClickListener(v -> {
            if (!SettingsManagement.isLogin()) {
                gotoLogin();
                return;
            }
            // Only an unliked blog reacts. The count and heart update at once, with the count
            // taken from the stored likeNum, before praise() is called.
            if (this.blog.hasLike != 1) {
                setLikeCount(this.blog.likeNum + 1);
                updateLikeHeartState(true);
                getPresenter().praise();
            }
        });
    }

    @Override
    public void hideEmptyComments() {

    }

    @Override
    public void showEmptyComments() {

    }

    @Override
    public void clearComments() {
        // Rebuilds the list with only the blog, so the header stays at index 0 when there are no
        // comments.
        mAdapter.clear();

        if (blog != null) {
            mAdapter.append(blog);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetComments(@NonNull List<BlogComment> comments) {
        mAdapter.clear();
        // The blog goes back to index 0 ahead of the new comments.
        mAdapter.append(blog);
        mAdapter.addData(comments);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendComments(boolean toTop, @NonNull List<BlogComment> comments) {
        if(toTop) {
            // Inserts right after the blog. With the blog and 5 comments shown, 3 new ones take
            // indexes 1 to 3 and the old ones move to 4 to 8.
            mAdapter.getData().addAll(1, comments);
            mAdapter.notifyItemRangeInserted(1, comments.size());
        } else {
            // Item count is read before adding, so the range starts at the old end; with 6 items
            // and 4 new comments, 6 to 9 are reported.
            int start = mAdapter.getItemCount();
            mAdapter.addData(comments);
            mAdapter.notifyItemRangeInserted(start, comments.size());
        }
    }

    @Nullable
    @Override
    public String getFirstCommentId() {
        // Index 1 is the first comment because index 0 is the blog. Returns "" when there is no
        // row there or the row is not a BlogComment.
        if (mAdapter.getItemCount() > 1) {
            Object object = mAdapter.getItem(1);
            if (object instanceof BlogComment) {
                return ((BlogComment) object).id;
            }
        }
        return "";
    }

    @Override
    public void clearCommentEdit() {
        // Clearing the tag along with the text ends reply mode, so the next submit sends the whole
        // text and no reply id.
        mEtComment.setText("");
        mEtComment.setTag(null);
        KeyboardUtils.hide(mEtComment);
    }

    @Override
    public void onClickReport(Blog blog) {
        if (!SettingsManagement.isLogin()) {
            gotoLogin();
            return;
        }
        ReportActivity.openReportContent(new ContextProxy(this), blog.id, ReportContentType.BLOG);
    }

    @Override
    public void onClickShare(Blog blog) {
        if (!SettingsManagement.isLogin()) {
            gotoLogin();
            return;
        }

        // The share model is built from the blog passed by the row, not from the stored field.
        final ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createCircleOfConcernShareModel(blog);
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareModel(shareModel);
        shareDialog.show();
    }

    @Override
    public void onClickComment(BlogComment comment) {
        // Comments without a user id cannot be replied to.
        if (comment == null || comment.userId == null) {
            return;
        }
        // Tapping the author already being replied to only reopens the keyboard and keeps the
        // current text.
        if (mEtComment.getTag() != null  && comment.userId.equals(((Pair<BlogComment, Integer>)mEtComment.getTag()).first.userId)) {
            KeyboardUtils.show(mEtComment);
            return;
        }

        // Removes the last reply's filter first; that filter blocks edits inside the old prefix,
        // so it could block the setText below.
        mEtComment.setFilters(new InputFilter[]{});

        HtmlStringBuilder builder = new HtmlStringBuilder();
        builder.appendColorStr("#507daf", "回复" + comment.nickname + ":").appendSpace();
        mEtComment.setText(builder.build());

        // The length is measured after the prefix is set, so it is the prefix length kept in both
        // the tag and the filter.
        final int textLength = mEtComment.getText().length();
        mEtComment.setSelection(textLength);
        mEtComment.setTag(new Pair<>(comment, textLength));
        mEtComment.setFilters(new InputFilter[]{new InputFilter() {
            int replyUserTextLength = textLength;
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any edit that starts inside the prefix is refused by returning "", so the prefix
                // cannot be partly changed; returning null keeps edits after it as typed.
                if (dstart < replyUserTextLength) {
                    //删除数据
                    if (source.length() == 0) {
                        // Set to 0 first so the setText("") below starts at index 0 without being
                        // refused by this same filter.
                        replyUserTextLength = 0;
                        mEtComment.setTag(null);
                        mEtComment.setText("");
                        // After 100 ms the like button is shown again on the main thread, outside
                        // the filter call.
                        Observable.timer(100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    likeBtn.setVisibility(View.VISIBLE);
                                    mTvSubmit.setVisibility(View.GONE);
                                });
                    }
                    return "";
                } else {
                    return null;
                }
            }
        }});
        // Opens the keyboard with the cursor after the prefix, as placed by setSelection above.
        KeyboardUtils.show(mEtComment);
    }

    @Override
    public void onClickReport(BlogComment comment) {
        if (!SettingsManagement.isLogin()) {
            gotoLogin();
            return;
        }

        // Same login check as the blog report, but sends the comment id with the BLOG_COMMENT
        // type.
        ReportActivity.openReportContent(new ContextProxy(this), comment.id, ReportContentType.BLOG_COMMENT);
    }

    @Override
    public void onClickLike(BlogComment comment) {
        if (!SettingsManagement.isLogin()) {
            gotoLogin();
            return;
        }

        // Updates the row before the request. The server result is only logged, so the local
        // counts stay as set whatever the reply is.
        comment.hasLike = 1;
        comment.likeNum = comment.likeNum + 1;
        // Redraws the whole list, not only the changed row.
        mAdapter.notifyDataSetChanged();

        RepositoryProvider.providerCircleOfConcern().likeComment(comment.id)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> LogUtils.i("点赞结果: " + String.valueOf(aBoolean)), LogUtils::e);
    }

    private void gotoLogin() {
        WelcomeActivity.openWelcome(this, true);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, which also runs when onCreate finishes early for
        // a missing id.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent e) {
        // Each BlogComment row whose userId matches the event data gets hasFollow set, 1 for
        // follow and 0 for unfollow, and only those rows are redrawn.
        if(e.type.equals("USER_FOLLOW")) {
            for(int i = 0; i < mAdapter.getData().size(); i++) {
                if(mAdapter.getData().get(i) instanceof BlogComment) {
                    BlogComment item = (BlogComment)mAdapter.getData().get(i);
                    if(TextUtils.equals(item.userId, (String) e.data)) {
                        item.hasFollow = 1;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }

        } else if(e.type.equals("USER_UNFOLLOW")) {
            for(int i = 0; i < mAdapter.getData().size(); i++) {
                if(mAdapter.getData().get(i) instanceof BlogComment) {
                    BlogComment item = (BlogComment)mAdapter.getData().get(i);
                    if(TextUtils.equals(item.userId, (String) e.data)) {
                        item.hasFollow = 0;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void onClickFollow(final BlogComment comment) {
        // Tracked before the login check, so taps by logged-out users are counted too.
        AnalyticsUtil.trackEvent("ryy555");

        if (SettingsManagement.isLogin()) {
            RepositoryProvider.providerUser().follow(comment.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        // This activity is itself registered for the event, so onFollowEvent marks
                        // every listed comment by this user as followed.
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = comment.userId;
                        EventBus.getDefault().post(event);
                        ToastUtils.show("关注成功");
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });

        } else {
            // Passes the context proxy and false, while gotoLogin passes this activity and true.
            WelcomeActivity.openWelcome(getContextProxy(), false);
        }
    }

    @Override
    public String getPageName() {
        return "4gzdtxq";
    }
}
