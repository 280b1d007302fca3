/*
 * Shows the comments of one discussion in a bottom panel, with pull-to-refresh, load-more paging,
 * a comment count and like, reply, report and profile actions per comment. The adapter's contents
 * double as the paging cursor: the first and last comment ids in the list are sent to the school
 * repository to fetch pages before or after the visible range. Each successful page updates the
 * count label, posts a RefreshCommentCountEvent, toggles load-more, and swaps a single shared
 * EmptyHolderData footer in or out for the empty and failed states. setDiscussionId must be called
 * before reload or refresh, because every request is made for the stored discussionId.
 */
package com.evneren.gugu.module.school.shortvideo.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.school.DiscussionCommentList;
import com.evneren.gugu.data.model.school.SchoolVideoComment;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.shortvideo.event.RefreshCommentCountEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * A FrameLayout that owns its inflated views and adapter; visibility is its only show or hide
 * mechanism, so in-flight requests keep running after dismiss.
 */
public class SchoolBottomListCommentLayout extends FrameLayout {

    // 空评论
    private final EmptyHolderData emptyHolderData = new EmptyHolderData();
    // 评论数量
    private TextView tvCommentCount;
    // 关闭评论布局
    private ImageView ivClose;
    // 刷新控件
    private ChuManRefreshLayout refreshLayout;
    // 列表控件
    private RecyclerView recyclerView;
    // 适配器
    private MultipleTypeRecyclerAdapter adapter;
    // 提交评论布局
    private ViewGroup layoutSubmitComment;
    // 讨论ID
    private String discussionId;
    // 定位评论ID
    private String locationCommentId;

    /**
     * Optional listener; only the close button notifies it, so calling dismiss() directly does
     * not.
     */
    private DismissCallback mCallback;

    /**
     * Every constructor ends in init(), so the child views exist as soon as the layout is built.
     */
    public SchoolBottomListCommentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SchoolBottomListCommentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SchoolBottomListCommentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.mCallback = dismissCallback;
    }

    /**
     * Inflates the panel into this view, then looks up children and wires listeners; the
     * findViewById calls rely on the inflate happening first.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.view_school_discussion_comments, this);
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(DisplayUtils.dp2px(20.0F));
        }
        // Being clickable makes the panel consume touches instead of letting them fall through to
        // views underneath.
        setClickable(true);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        ivClose = (ImageView) findViewById(R.id.iv_comment_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the panel hides, and a null callback is skipped.
                if (mCallback != null){
                    mCallback.onDismiss();
                }
                dismiss();
            }
        });
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads in the "up" direction, keyed by the first comment id, and
                // results are prepended.
                loadComment(true, false);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                // Load-more fetches in the other direction, keyed by the last comment id, and
                // results are appended.
                loadComment(false, false);
            }
        });
        // Load-more stays off until a page with comments arrives.
        refreshLayout.setEnableLoadmore(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1));
        // Two row types: CommentItem binds SchoolVideoComment contents, EmptyAdapterItem binds the
        // EmptyHolderData footer.
        adapter = MultipleTypeRecyclerAdapter
                .create(getContext())
                .register(new CommentItem())
                .register(new EmptyAdapterItem())
                ;
        recyclerView.setAdapter(adapter);
        layoutSubmitComment = (ViewGroup) findViewById(R.id.comment_layout);
        layoutSubmitComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the comment composer needs a SchoolShortVideoListActivity host; in any
                // other context the tap does nothing.
                if(getContext() instanceof SchoolShortVideoListActivity){
                    ((SchoolShortVideoListActivity)getContext()).onClickComment(discussionId);
                }
            }
        });
    }

    /**
     * Used as the discussion key on every later load, so it must be set before reload or refresh.
     */
    public void setDiscussionId(@NonNull String discussionId) {
        this.discussionId = discussionId;
    }

    /**
     * Passed unchanged with every request; null is accepted.
     */
    public void setLocationCommentId(@Nullable String locationCommentId) {
        this.locationCommentId = locationCommentId;
    }

    /**
     * Same as refresh, but also blanks the count text until the first page returns.
     */
    public void reload(){
        tvCommentCount.setText("");
        adapter.getContents().clear();
        adapter.notifyDataSetChanged();
        // Clearing contents first makes the last id empty, so the request is flagged as a first
        // page; forceUpdate shows the blocking loading dialog.
        loadComment(false, true);
    }

    public void refresh(){
        adapter.getContents().clear();
        adapter.notifyDataSetChanged();
        loadComment(false, true);
    }

    /**
     * Only changes visibility; the list and any pending request are left as they are.
     */
    public void show(){
        setVisibility(VISIBLE);
    }

    public void dismiss(){
        setVisibility(GONE);
    }

    /**
     * A panel detached from any parent reports false even if its own visibility is VISIBLE.
     */
    @Override
    public boolean isShown() {
        return getParent() != null && super.isShown();
    }

    /**
     * Loads one page and merges it into the adapter. Example with contents ids a, b, c: refresh
     * sends "a" with isUp true and the first-page flag false; load-more sends "c" with isUp false.
     * With an empty list both ids are "" and the flag is true.
     */
    private void loadComment(final boolean isUp, final boolean forceUpdate){
        // Computed even for the up direction, because it decides the first-page flag.
        final String lastCommentId = getLastCommentId();
        String nextCommentId = isUp ? getFirstCommentId() : lastCommentId;
        RepositoryProvider.providerSchoolRepository()
                .listCommentByDiscussion(discussionId, nextCommentId, locationCommentId, TextUtils.isEmpty(lastCommentId), isUp)
                .compose(RxUtil.<DiscussionCommentList>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The blocking dialog is only shown for forced loads and only when the
                        // host is a BaseActivity.
                        if (forceUpdate && getContext() instanceof BaseActivity){
                            ((BaseActivity)getContext()).showLoadingDialog(null, false, false);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success and after error, so the matching refresh or
                        // load-more spinner always stops.
                        if (forceUpdate && getContext() instanceof BaseActivity){
                            ((BaseActivity)getContext()).dismissLoadingDialog();
                        }
                        if(isUp) {
                            refreshLayout.finishRefreshing();
                        }else{
                            refreshLayout.finishLoadmore();
                        }
                    }
                })
                .subscribe(new Consumer<DiscussionCommentList>() {
                    @Override
                    public void accept(DiscussionCommentList discussionCommentList) throws Exception {
                        // Dismisses the dialog on any successful load with a BaseActivity host,
                        // not only forced ones.
                        if (getContext() instanceof BaseActivity){
                            ((BaseActivity)getContext()).dismissLoadingDialog();
                        }
                        // Removes any earlier empty or failure footer first, so item counts below
                        // equal the number of comments.
                        hideEmptyComments();
                        tvCommentCount.setText(discussionCommentList.total + "条评论");
                        EventBus.getDefault().post(new RefreshCommentCountEvent(discussionCommentList.total));
                        // An empty page on an empty list shows the empty footer. An empty
                        // load-more page also turns paging off, while an empty refresh on a filled
                        // list leaves the load-more state as it was.
                        if(CollectionUtils.isEmpty(discussionCommentList.comments)){
                            if(adapter.getContents().isEmpty()) {
                                showEmptyComments();
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if(!isUp) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }else {
                            // New comments go in front of the current ones; notifying only the
                            // inserted range keeps existing rows from rebinding.
                            if(isUp){
                                adapter.getContents().addAll(0, discussionCommentList.comments);
                                adapter.notifyItemRangeInserted(0, discussionCommentList.comments.size());
                                refreshLayout.setEnableLoadmore(!adapter.getContents().isEmpty());
                            }else{
                                adapter.getContents().addAll(discussionCommentList.comments);
                                // Start index is the count after appending minus the new rows.
                                // Example: 10 shown, 5 fetched gives 15 items, so the insert
                                // starts at 10. This holds only because the footer was cleared
                                // above.
                                adapter.notifyItemRangeInserted(adapter.getItemCount() - discussionCommentList.comments.size(), discussionCommentList.comments.size());
                                // A non-empty page keeps load-more enabled for the next page.
                                refreshLayout.setEnableLoadmore(!discussionCommentList.comments.isEmpty());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // The failure footer replaces the list only when nothing is shown;
                        // otherwise existing comments stay and only the toast appears.
                        if(adapter.getItemCount() == 0) {
                            showLoadFail();
                        }
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                })
        ;
    }

    /**
     * Empty state sets state 2 on the shared holder, where showLoadFail uses 1; both clear
     * contents and footers so exactly one footer row remains.
     */
    private void showEmptyComments(){
        emptyHolderData.setState(2);
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getFooters().add(emptyHolderData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the footer and redraws the whole list.
     */
    private void hideEmptyComments(){
        adapter.getFooters().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Failure state: same footer swap as the empty state, with state 1.
     */
    private void showLoadFail(){
        emptyHolderData.setState(1);
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getFooters().add(emptyHolderData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns "" when the list is empty or its first row is not a comment, such as when only the
     * footer is shown.
     */
    private String getFirstCommentId(){
        if(adapter.getItemCount() > 0){
            Object obj = adapter.getItemData(0);
            if(obj instanceof SchoolVideoComment){
                return ((SchoolVideoComment)obj).id;
            }
        }
        return "";
    }

    /**
     * Same as getFirstCommentId but for the final row; a trailing footer also yields "", which
     * marks the next load as a first page.
     */
    private String getLastCommentId(){
        if(adapter.getItemCount() > 0){
            Object obj = adapter.getItemData(adapter.getItemCount() - 1);
            if(obj instanceof SchoolVideoComment){
                return ((SchoolVideoComment)obj).id;
            }
        }
        return "";
    }

    /**
     * Binds one comment row and routes its taps; uses the outer adapter and discussionId.
     */
    private final class CommentItem extends AdapterItem<SchoolVideoComment> {

        /**
         * One builder is shared by all rows, so convert clears it before building each like label.
         */
        private HtmlStringBuilder builder = new HtmlStringBuilder();

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final SchoolVideoComment data, int position) {
            final UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            UserLevelView userLevel = helper.getView(R.id.user_level);
            final TextView userName = helper.getView(R.id.user_name);
            final TextView descText = helper.getView(R.id.tv_desc);
            final TextView commentUserName = helper.getView(R.id.comment_user_name);
            final TextView commentDesc = helper.getView(R.id.comment_desc);
            final View commentDivider = helper.getView(R.id.view3);
            final TextView timeText = helper.getView(R.id.tv_time);
            final TextView reportText = helper.getView(R.id.tv_report);
            final TextView likeText = helper.getView(R.id.like);

            userAvatar.setUserAvatar(data.isVip == 1, TPUtil.parseAvatarForSize50(data.avatar));
            userAvatar.setIdentity(data.identityLevel);
            userLevel.setLevel(data.userLevel);
            userName.setText(data.name);
            descText.setText(data.message);

            // The quoted reply block, its author and its divider appear together only when
            // replyData exists.
            if (data.replyData != null) {
                commentUserName.setVisibility(VISIBLE);
                commentDesc.setVisibility(VISIBLE);
                commentDivider.setVisibility(VISIBLE);
                commentUserName.setText(data.replyData.getNickname());
                commentDesc.setText(data.replyData.getMessage());
            } else {
                commentUserName.setVisibility(GONE);
                commentDesc.setVisibility(GONE);
                commentDivider.setVisibility(GONE);
            }

            timeText.setText(data.time);

            // Icon and count color follow hasLike: with hasLike 1 and likeNum 3, the pressed icon
            // is shown and "3" is drawn in the highlight color; any other value uses the plain
            // icon and grey.
            builder.clear();
            Drawable drawableLeft;
            if(data.hasLike == 1){
                drawableLeft = ContextCompat.getDrawable(likeText.getContext(), R.drawable.icon_zan_pre32);
                if (drawableLeft != null){
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                }
                builder.appendColorStr("#fc9076", String.valueOf(data.likeNum));
            }else {
                drawableLeft = ContextCompat.getDrawable(likeText.getContext(), R.drawable.icon_zan32);
                if (drawableLeft != null) {
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                }
                builder.appendColorStr("#bdbdbd", String.valueOf(data.likeNum));
            }
            // setCompoundDrawables needs bounds set, which is why both branches size the drawable
            // to its intrinsic size; a missing drawable leaves the previous icon.
            if (drawableLeft != null){
                likeText.setCompoundDrawables(drawableLeft, null, null, null);
                likeText.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0f));
            }
            likeText.setText(builder.build());

            // Tapping only likes when hasLike is 0; an already liked comment ignores the tap, so
            // there is no unlike.
            likeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.hasLike == 0) {
                        onLike(data);
                    }
                }
            });
            // 用户
            userName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUser(data.userId);
                }
            });
            userAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUser(data.userId);
                }
            });
            // The reply author's profile opens only when a reply is present on this row.
            commentUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.replyData != null) {
                        onClickUser(data.replyData.getUser_id());
                    }
                }
            });
            // 举报
            reportText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReport(data.id);
                }
            });
        }

        /**
         * Tapping anywhere else on a row starts a reply to that comment.
         */
        @Override
        protected void onItemClick(@NonNull SchoolVideoComment data, int position) {
            onReply(data.id, data.name);
        }

        /**
         * Empty or null user ids are ignored.
         */
        private void onClickUser(String userId){
            if (!TextUtils.isEmpty(userId)) {
                AnotherNewActivity.open(getContext(), userId);
            }
        }

        /**
         * Logged-out users are sent to the welcome screen instead. The comment object is changed
         * in place, and it is the same instance held in the adapter contents, so a full redraw
         * shows the new state.
         */
        private void onLike(final SchoolVideoComment comment){
            if(!SettingsManagement.isLogin()){
                WelcomeActivity.openWelcome(getContext(), false);
                return;
            }
            // The count and state update before the request. They are reverted if the request
            // fails.
            comment.likeNum++;
            comment.hasLike = 1;
            adapter.notifyDataSetChanged();
            RepositoryProvider.providerSchoolRepository().likeCommentByDiscussion(comment.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<Object>bindToLifecycle(SchoolBottomListCommentLayout.this))
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            LogUtils.d("点赞成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("点赞失败");
                            LogUtils.e(throwable);
                            // Undoes the earlier increment and liked state so the row matches the
                            // server again.
                            comment.likeNum--;
                            comment.hasLike = 0;
                            adapter.notifyDataSetChanged();
                        }
                    })
            ;
        }

        /**
         * Needs a logged-in user and a SchoolShortVideoListActivity host; with any other host
         * nothing happens after the login check.
         */
        private void onReply(String commentId, String commentUserName){
            if(!SettingsManagement.isLogin()){
                WelcomeActivity.openWelcome(getContext(), false);
                return;
            }
            if(getContext() instanceof SchoolShortVideoListActivity){
                ((SchoolShortVideoListActivity)getContext()).onClickReply(discussionId, commentId, commentUserName);
            }
        }

        /**
         * Requires login; the report screen opens only when the context is an Activity, wrapped in
         * a ContextProxy.
         */
        private void onReport(String commentId){
            if(!SettingsManagement.isLogin()){
                WelcomeActivity.openWelcome(getContext(), false);
                return;
            }
            if(getContext() instanceof Activity) {
                ReportActivity.openReportContent(new ContextProxy(getContext()), commentId, ReportContentType.COMMUNION_COMMENT);
            }
        }

        /**
         * Every comment uses the same row layout.
         */
        @Override
        protected int getLayoutResId(@NonNull SchoolVideoComment data) {
            return R.layout.item_school_comment;
        }
    }

    /**
     * Notified when the user closes the panel with its close button.
     */
    public interface DismissCallback{
        void onDismiss();
    }

}
