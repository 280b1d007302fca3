/*
 * Shows a post's comments in a full-height bottom sheet, with paging, hot/new sorting, and dialogs
 * for posting comments and replies. Pages come from the post repository through loadComments,
 * which also advances the lastCommentId cursor. refreshCommentList starts from the first page and
 * appends nothing. loadmoreCommentList appends pages using the cursor. Only one load runs at a
 * time because both share the disposable field. New comments, replies, likes and follows change
 * the adapter's items in place instead of reloading. Follow changes arrive through EventBus, and
 * this dialog both posts and receives them.
 */
package com.evneren.gugu.module.post.detail.comment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.ReplyComment;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.PostCommentFragment;
import com.evneren.gugu.module.post.detail.PostDetailCommentAdapterItemGroup;
import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-sheet dialog fragment that also handles the comment row callbacks. The adapter's items
 * are headers (the optional back-to-position item) followed by contents (comments, at most one
 * recommended-user block, and the empty/loading/error item).
 */
@SuppressWarnings("WeakerAccess")
public class PostCommentListDialog extends BaseDialogFragment implements
        PostDetailCommentAdapterItemGroup.OnCommentActionListener {
    private TextView tvPostCommentCount;
    private TextView tvPostCommentSortType;
    private RecyclerView rvCommentList;
    private TextView tvInputComment;
    /**
     * Number of comments asked for per request. The same size is used for the first page and for
     * each later page.
     */
    private static final int PAGE_SIZE = 30;
    private static final int SORT_TYPE_HOT = 0;
    private static final int SORT_TYPE_NEW = 1;
    private static final int SHOW_RECOMMENT_USER_POSITION = 20;
    /**
     * Starts at -1, matching neither sort type, so the first setSortType(SORT_TYPE_HOT) in
     * onViewCreated sees a change and triggers the first load.
     */
    private int sortType = -1;
    @NonNull
    private String postId;
    /**
     * Count shown in the title bar. It is bumped locally by addNewComment and addNewCommentReply
     * rather than re-read from the server.
     */
    private int commentNum;

    private MultipleTypeRecyclerAdapter adapterComment;
    /**
     * Paging cursor: the id of the last comment received. null asks for the first page.
     */
    private String lastCommentId = null;
    /**
     * Current list request, either refresh or load-more. Each new request disposes the previous
     * one so a late response cannot land on top of newer data.
     */
    private Disposable disposable;

    @Nullable
    private PublishPostCommentDialog publishPostCommentDialog;
    @Nullable
    private ReplyPostCommentDialog replyPostCommentDialog;

    /**
     * Creates the dialog, hands it the post id, comment count and optional scroll target, then
     * shows it and records an analytics event. A scrollToPosition of 0 or less means no scroll.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull String postId,
                                  int commentNum,
                                  int scrollToPosition) {
        PostCommentListDialog commentListDialog = new PostCommentListDialog();
        commentListDialog.postId = postId;
        commentListDialog.commentNum = commentNum;
        commentListDialog.scrollToPosition = scrollToPosition;
        commentListDialog.show(fragmentManager, PostCommentListDialog.class.getName());
        AnalyticsUtil.trackEvent("ryy544");
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull String postId,
                                  int commentNum) {
        // -1 leaves the list at the top after the first load.
        showDialog(fragmentManager, postId, commentNum, -1);
    }

    @NonNull
    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // getTheme() returns the theme set by setStyle in onCreate, which runs before this.
        return new BottomSheetDialog(getContext(), getTheme());
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created so onCreateDialog picks up this theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_ReplyComment);
        // Only postId and commentNum survive recreation. scrollToPosition is not saved, so a
        // restored dialog does not jump.
        if (savedInstanceState != null) {
            postId = savedInstanceState.getString("postId");
            commentNum = savedInstanceState.getInt("commentNum");
        }
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("postId", postId);
        outState.putInt("commentNum", commentNum);
    }

    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // Makes the bottom-sheet container fill the screen instead of wrapping its content.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        final View view = getView();
        if (view != null) {
            // Posted so it runs after layout, when getMeasuredHeight is real. The peek height is
            // at least the screen height, so the sheet opens fully expanded instead of half-way.
            view.post(() -> {
                final BottomSheetBehavior behavior = getBehavior();
                if (behavior != null) {
                    behavior.setPeekHeight(Math.max(view.getMeasuredHeight(),
                            DisplayUtils.getHeightPixels()));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_post_comment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPostCommentCount = view.findViewById(R.id.tv_post_comment_count);
        tvPostCommentSortType = view.findViewById(R.id.tv_post_comment_sort_type);
        rvCommentList = view.findViewById(R.id.rv_comment_list);
        tvInputComment = view.findViewById(R.id.tv_input_comment);

        // Paired with the unregister in onDestroyView; needed to receive onFollowEvent.
        EventBus.getDefault().register(this);

        // throttleFirst drops repeat taps within 500 ms, so a double tap cannot open the publish
        // dialog twice.
        RxView.clicks(tvInputComment)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Users who are not logged in are sent to the welcome screen and no dialog is
                    // shown.
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(getContextProxy(), false);
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy546");
                    // The publish dialog is built once and reused for later taps until
                    // onDestroyView clears it.
                    if (publishPostCommentDialog == null) {
                        publishPostCommentDialog = new PublishPostCommentDialog.Builder(requireActivity(), postId)
                                .setSubmitCallback((commentId, comment) -> {
                                    AnalyticsUtil.trackEvent("ryy547");
                                    addNewComment(comment);

                                }).create();

                    }
                    publishPostCommentDialog.show();
                }, LogUtils::e);

        adapterComment = MultipleTypeRecyclerAdapter.create(view.getContext());
        // Registers one renderer per item type: comment rows, the back-to-position header, the
        // recommended-user block, and the empty/loading/error placeholder.
        adapterComment.register(new PostDetailCommentAdapterItemGroup(this))
                .register(new PostDetailCommentBackAdapterItem())
                .register(new RecommendUserListAdapterItem(adapterComment))
                .register(new EmptyAdapterItem() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper,
                                        @NonNull EmptyHolderData data,
                                        int position) {
                        super.convert(helper, data, position);

                        // The placeholder view is forced to 300dp on white. Nested scrolling is
                        // turned off so it does not fight the sheet's own drag handling.
                        ComicLoadingWidget comicLoadingWidget = (ComicLoadingWidget) helper.itemView;
                        comicLoadingWidget.getLayoutParams().height = DisplayUtils.dp2px(300);
                        comicLoadingWidget.setBackgroundColor(Color.WHITE);
                        comicLoadingWidget.setNestedScrollingEnabled(false);
                    }
                }.onLoadingAgain(v -> refreshCommentList(postId, sortType)));
        // Load-more uses the cursor left by the last page. It only fires while
        // setEnableLoadMore(true) is set by a successful load.
        adapterComment.setOnLoadMoreListener(() -> loadmoreCommentList(postId, sortType));
        rvCommentList.setAdapter(adapterComment);
        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, commentNum));

        view.findViewById(R.id.iv_post_title_bar_close).setOnClickListener(v -> dismiss());

        RxView.clicks(tvPostCommentSortType).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Toggles between the two sorts. Any value other than HOT switches to HOT.
                    if (sortType == SORT_TYPE_HOT) {
                        setSortType(SORT_TYPE_NEW);
                    } else {
                        setSortType(SORT_TYPE_HOT);
                    }
                });

        // Load-more stays off until the first page arrives, so it cannot fire on an empty list.
        adapterComment.setEnableLoadMore(false);
        setSortType(SORT_TYPE_HOT);
    }

    /**
     * Does nothing when the sort is unchanged. Otherwise it updates the label and reloads from the
     * first page with the new sort.
     */
    private void setSortType(int type) {
        if (sortType != type) {
            sortType = type;
            switch (sortType) {
                case SORT_TYPE_HOT:
                    tvPostCommentSortType.setText(R.string.gugu_hot);
                    break;
                case SORT_TYPE_NEW:
                    tvPostCommentSortType.setText(R.string.pf_top_newest);
                    break;
            }
            refreshCommentList(postId, type);
        }
    }

    /**
     * Adapter position to scroll to once after the first successful load. updateComments resets it
     * to 0 so later refreshes do not jump again.
     */
    private int scrollToPosition = -1;

    /**
     * Loads the first page for the given sort and replaces the whole list. Load-more is off during
     * the request and is turned back on only on success.
     */
    private void refreshCommentList(@NonNull String postId, int type) {
        adapterComment.setEnableLoadMore(false);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Resetting the cursor makes loadComments ask for the first page. loadComments then moves
        // the cursor to this page's last comment.
        lastCommentId = null;
        disposable = loadComments(postId, lastCommentId, type)
                .flatMap(comments -> {
                    // Recommended users are only fetched when the page has more than 20 comments.
                    // Example: 30 comments leads to one extra request, and the block goes between
                    // the 20th and 21st comment. 20 or fewer means no request.
                    if (!CollectionUtils.isEmpty(comments) && comments.size() > SHOW_RECOMMENT_USER_POSITION) {
                        return RepositoryProvider.providerUser()
                                .getRecommendUserList()
                                .map(RecommendUserData::transform)
                                .onErrorReturnItem(new RecommendUserData(null))
                                .map(data -> Pair.create(comments, data));
                    }
                    return Observable.just(Pair.create(comments, new RecommendUserData(null)));
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Runs on subscribe, before any data arrives, so the loading placeholder
                    // appears straight away.
                    EmptyAdapterItem.showLoading(adapterComment);
                    adapterComment.notifyDataSetChanged();
                })
                .subscribe(pair -> {
                    List<PostComment> comments = pair.first;
                    RecommendUserData recommendUserData = pair.second;
                    EmptyAdapterItem.hideLoading(adapterComment);
                    updateComments(comments, recommendUserData);
                    adapterComment.setEnableLoadMore(true);
                }, e -> {
                    LogUtils.e(e);
                    EmptyAdapterItem.hideLoading(adapterComment);
                    // On failure the list shows the error placeholder, and its retry calls
                    // refreshCommentList again.
                    showRefreshCommentError();
                    adapterComment.setEnableLoadMore(false);
                });
    }

    /**
     * Fetches the page after lastCommentId and appends it. Any running request, including a
     * refresh, is disposed first.
     */
    private void loadmoreCommentList(@NonNull String postId, int type) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = loadComments(postId, lastCommentId, type)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comments -> {
                    appendComments(comments);
                    adapterComment.loadMoreComplete();
                    // An empty page is taken as the end of the list, so load-more is switched off.
                    if (!CollectionUtils.isEmpty(comments)) {
                        adapterComment.setEnableLoadMore(true);
                    } else {
                        adapterComment.setEnableLoadMore(false);
                    }
                }, e -> {
                    LogUtils.e(e);
                    adapterComment.loadMoreComplete();
                });
    }

    /**
     * Replaces all content items with the new page. Headers such as the back item are not touched.
     */
    private void updateComments(@NonNull List<PostComment> comments, @NonNull RecommendUserData recommendUserData) {
        adapterComment.getContents().clear();
        adapterComment.getContents().addAll(comments);
        // With no comments, the empty placeholder is added as the only content item.
        if (comments.size() <= 0) {
            EmptyAdapterItem.showEmpty(adapterComment, R.drawable.ic_kzt,
                    ResourcesUtils.getString(R.string.post_detail_no_comment));
        }
        // Inserts the block at content index 20 only if it has users and the list is longer than
        // 20, so the index is always in range.
        if (!CollectionUtils.isEmpty(recommendUserData.recommendUserInfos)
                && comments.size() > SHOW_RECOMMENT_USER_POSITION) {
            adapterComment.getContents().add(SHOW_RECOMMENT_USER_POSITION, recommendUserData);
        }
        adapterComment.notifyDataSetChanged();

        // The target is capped at the last comment. Example: target 50 with 30 comments scrolls to
        // position 29.
        if (scrollToPosition > 0) {
            rvCommentList.scrollToPosition(Math.min(comments.size() - 1, scrollToPosition));
            scrollToPosition = 0;
        }
    }

    /**
     * An empty page changes nothing and triggers no redraw.
     */
    private void appendComments(@NonNull List<PostComment> comments) {
        if (!CollectionUtils.isEmpty(comments)) {
            adapterComment.getContents().addAll(comments);
            adapterComment.notifyDataSetChanged();
        }
    }

    private void showRefreshCommentError() {
        EmptyAdapterItem.showError(adapterComment);
        adapterComment.notifyDataSetChanged();
    }

    /**
     * Picks the hot or new endpoint by sort type. The lambda's sortType is the argument passed in,
     * not the field.
     */
    private Observable<List<PostComment>> loadComments(@NonNull String postId, @Nullable String lastCommentId, int type) {
        return Observable.just(type).flatMap(sortType -> {
            if (sortType == SORT_TYPE_HOT) {
                return RepositoryProvider.providerPost().getHotPostCommentList(postId, lastCommentId, PAGE_SIZE);
            }
            return RepositoryProvider.providerPost().getNewPostCommentList(postId, lastCommentId, PAGE_SIZE);
        }).doOnNext(commentListForCache -> {
            if (commentListForCache.size() > 0) {
                this.lastCommentId = commentListForCache.get(commentListForCache.size() - 1).getCommentId();
            }
        });
    }

    /**
     * Opens the profile of the comment's author.
     */
    @Override public void onClickUserAvatar(PostComment postComment) {
        AnotherNewActivity.open(getContextProxy(), postComment.getUserId());
    }

    /**
     * Reporting requires login. Otherwise the welcome screen opens instead.
     */
    @Override public void onClickReport(PostComment postComment) {
        if (SettingsManagement.isLogin()) {
            ReportActivity.openReportContent(getContextProxy(), postComment.getCommentId(), ReportContentType.POST_COMMENT);
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), true);
        }
    }

    /**
     * After the server confirms the like, the comment is marked liked and its count goes up by one
     * locally, without a reload.
     */
    @Override public void onClickLike(final PostComment postComment) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), true);
            return;
        }
        AnalyticsUtil.trackEvent("ryy548");
        RepositoryProvider.providerPost()
                .likePostComment(postComment.getCommentId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> {
                    postComment.setHasLike(1);
                    postComment.setLikeNum(postComment.getLikeNum() + 1);
                    adapterComment.notifyDataSetChanged();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Opens the comment's own thread as a separate fragment. No login check is done here.
     */
    @Override public void onClickComment(PostComment comment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PostCommentFragment.newInstance(comment.getCommentId()).show(activity.getSupportFragmentManager(), "Comment");
    }

    @Override
    public void onClickReplyComment(PostComment comment) {
        // Replying requires login. Otherwise the welcome screen opens.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), true);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AnalyticsUtil.trackEvent("ryy549");
        // One reply dialog is reused. Each tap points it at the tapped comment's id and sets a new
        // callback before showing it.
        if (replyPostCommentDialog == null) {
            replyPostCommentDialog = new ReplyPostCommentDialog(activity);
        }
        replyPostCommentDialog.setCommentId(comment.getCommentId()).setSubmitCallback((success, commentId, comment1) -> {
            AnalyticsUtil.trackEvent("ryy550");
            // The new reply is merged into its parent comment locally by addNewCommentReply.
            addNewCommentReply(commentId, comment1);
        }).show();
    }

    @Override public void onClickVideo(PostComment comment) {
        // Only comments whose video info is present with isShow equal to 1 open the player. Both
        // URLs are passed through QiniuUtil before playing.
        if (comment.getVideoInfo() != null && comment.getVideoInfo().isShow == 1) {
            SquarePostVideoInfo videoInfo = comment.getVideoInfo();
            VideoPlayStatus videoPlayStatus = new VideoPlayStatus(QiniuUtil.fixQiniuPostVideoUrl(videoInfo.videoUrl),
                    QiniuUtil.fixQiniuServerUrl(videoInfo.imageUrl),
                    videoInfo.width, videoInfo.height, 0, false, false, 0L);
            FullScreenVideoPlayerActivity.open(getContextProxy(), videoPlayStatus);
        }
    }

    @Override
    public void onClickFollow(final PostComment comment) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
            return;
        }
        AnalyticsUtil.trackEvent("ryy545");
        // On a successful follow, a USER_FOLLOW event is posted. This dialog's own onFollowEvent
        // receives it and updates every row by that user.
        RepositoryProvider.providerUser().follow(comment.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> {
                    WeiboEvent weiboEvent = new WeiboEvent();
                    weiboEvent.type = "USER_FOLLOW";
                    weiboEvent.data = comment.getUserId();
                    EventBus.getDefault().post(weiboEvent);

                    // Shows a success toast.
                    ToastUtils.show("关注成功");
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * Renders the back-to-position header shown after a new comment is added.
     */
    private class PostDetailCommentBackAdapterItem extends AdapterItem<PostDetailCommentBack> {
        @Override
        protected int getLayoutResId(@NonNull PostDetailCommentBack data) {
            return R.layout.item_post_detail_comment_back;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper,
                            @NonNull PostDetailCommentBack data,
                            int position) {

            TextView ivBack = (TextView) helper.getView(R.id.iv_post_comment_back);
            ivBack.setOnClickListener(v -> {
                // Removes the header from the list. notifyItemRemoved(0) matches because
                // addNewComment always inserts it at header index 0.
                adapterComment.getHeaders().remove(data);
                adapterComment.notifyItemRemoved(0);

                // Scrolls back only if the saved position is still inside the list.
                if (data.backPosition >= 0 && data.backPosition < adapterComment.getItemCount()) {
                    rvCommentList.smoothScrollToPosition(data.backPosition);
                }
            });
        }
    }

    /**
     * Holds the first visible position saved when the user jumped to the top.
     */
    private static class PostDetailCommentBack {
        private int backPosition;
    }

    /**
     * Keeps the follow state of comment rows in sync with follow and unfollow events from anywhere
     * in the app. Events whose data is not a non-empty user id string, or whose type is something
     * else, are ignored.
     */
    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        if (!(event.data instanceof String)) {
            return;
        }
        if (TextUtils.isEmpty((String) event.data)) {
            return;
        }
        if (!("USER_FOLLOW".equals(event.type) || "USER_UNFOLLOW".equals(event.type))) {
            return;
        }
        String userId = (String) event.data;
        int hasFollow = "USER_FOLLOW".equals(event.type) ? 1 : 0;
        // Every comment by that user is updated, not just the first. The adapter position is the
        // content index plus the header count. Example: with the back header shown, content index
        // 3 is adapter position 4.
        for (int i = 0; i < adapterComment.getContents().size(); i++) {
            if (adapterComment.getContents().get(i) instanceof PostComment) {
                PostComment postComment = (PostComment) adapterComment.getContents().get(i);
                if (TextUtils.equals(postComment.getUserId(), userId)) {
                    postComment.hasFollow = hasFollow;
                    adapterComment.notifyItemChanged(adapterComment.getHeaders().size() + i);
                }
            }
        }
    }


    /**
     * Adds a freshly posted comment at the top of the list, bumps the count, and scrolls to the
     * top.
     */
    private void addNewComment(PostComment postComment) {
        commentNum++;
        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, commentNum));
        EmptyAdapterItem.hideLoading(adapterComment);

        // Assumes the list uses a LinearLayoutManager.
        int firstPosition = ((LinearLayoutManager) rvCommentList.getLayoutManager()).findFirstVisibleItemPosition();

        // Removing the shared header first makes sure it is never in the list twice.
        adapterComment.getHeaders().remove(commentBack);
        // If the user had scrolled beyond position 2, the back header is added so they can return.
        // Example: first visible item 15 gives backPosition 15. At position 2 or above, no header
        // is added.
        if (firstPosition > 2) {
            commentBack.backPosition = firstPosition;
            adapterComment.getHeaders().add(0, commentBack);
        }

        adapterComment.getContents().add(0, postComment);
        adapterComment.notifyDataSetChanged();
        rvCommentList.smoothScrollToPosition(0);
    }

    /**
     * Single shared header instance, reused by every addNewComment call.
     */
    private PostDetailCommentBack commentBack = new PostDetailCommentBack();

    /**
     * Bumps the total count, then finds the parent comment by id, copies the reply's fields into a
     * ReplyComment, and puts it first in that comment's reply list. Only the first matching
     * comment is changed. If none matches, only the count changes.
     */
    private void addNewCommentReply(String commentId, PostComment comment) {
        commentNum++;
        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, commentNum));
        EmptyAdapterItem.hideLoading(adapterComment);
        for (int i = 0; i < adapterComment.getContents().size(); i++) {
            Object obj = adapterComment.getContents().get(i);
            if (obj instanceof PostComment) {
                PostComment item = (PostComment) obj;
                if (TextUtils.equals(item.getCommentId(), commentId)) {
                    List<ReplyComment> replyCommentList = item.getReplyCommentList();
                    // A comment with no replies yet gets a new list, which is set back on the
                    // comment below.
                    if (replyCommentList == null) {
                        replyCommentList = new ArrayList<>();
                    }
                    ReplyComment replyComment = new ReplyComment();
                    replyComment.setCommentId(comment.getCommentId());
                    replyComment.setNickName(comment.getNickName());
                    replyComment.setMessage(comment.getMessage());
                    replyComment.setReplyToUsername(comment.getReplyNickname());
                    replyComment.setUserId(comment.getUserId());
                    replyCommentList.add(0, replyComment);
                    item.setReplyCommentList(replyCommentList);
                    item.setCommentNum(item.getCommentNum() + 1);
                    break;
                }
            }
        }
        adapterComment.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Gives the open child dialogs the first chance at the result, for example an image picked
        // for a comment. The result reaches super only if neither dialog used it.
        if (onActivityResult2(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public boolean onActivityResult2(final int requestCode, final int resultCode, final Intent data) {
        // A child dialog is asked only while it is showing. The publish dialog is asked first, and
        // the first one to use the result stops the search.
        if (publishPostCommentDialog != null && publishPostCommentDialog.isShowing()
                && publishPostCommentDialog.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (replyPostCommentDialog != null && replyPostCommentDialog.isShowing()
                && replyPostCommentDialog.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the register in onViewCreated. The child dialogs are
        // dismissed and cleared so they do not outlive this view, and new ones are built on the
        // next tap.
        EventBus.getDefault().unregister(this);
        if (publishPostCommentDialog != null) {
            publishPostCommentDialog.dismiss();
            publishPostCommentDialog = null;
        }
        if (replyPostCommentDialog != null) {
            replyPostCommentDialog.dismiss();
            replyPostCommentDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Wraps the current context in a new ContextProxy on each call. The proxy is handed to the
     * activity openers.
     */
    private ContextProxy getContextProxy() {
        return new ContextProxy(getContext());
    }
}
