/*
 * Shows one ordinary post. The post's author, title, text, attachment, topic and manager entry sit
 * in a collapsing app bar, and a RecyclerView below lists the comments, an empty or error row, a
 * "show all" marker and recommended posts. The presenter loads data and calls back through the
 * View methods here. Local actions change the shared postInfo in place: like, comment, reply and
 * follow all update its counts and flags, and the views are refreshed from it. Follow changes
 * travel as WeiboEvent over EventBus and come back into onFollowEvent, which updates every row and
 * header showing that user. The fragment registers with EventBus in onViewCreated and unregisters
 * in onDestroy.
 */
package com.evneren.gugu.module.post.detail.normal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.ReplyComment;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostCommentFragment;
import com.evneren.gugu.module.post.detail.PostDetailCommentAdapterItemGroup;
import com.evneren.gugu.module.post.detail.comment.PostCommentListDialog;
import com.evneren.gugu.module.post.detail.comment.PublishPostCommentDialog;
import com.evneren.gugu.module.post.detail.comment.ReplyPostCommentDialog;
import com.evneren.gugu.module.post.detail.normal.adapter.CommentFooterAdapterItem;
import com.evneren.gugu.module.post.detail.normal.adapter.PostAdapterItemGroup;
import com.evneren.gugu.module.post.detail.normal.adapter.RecommendHeaderAdapterItem;
import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.CollapsingLayout;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its presenter's View, receives taps from comment rows and from the "show all" footer
 * row, and drives the title bar from the app bar offset and list scroll position.
 */
public class PostDetailNormalFragment extends MvpFragment<PostDetailNormalPresenter> implements PostDetailNormalPresenter.View, PostDetailCommentAdapterItemGroup.OnCommentActionListener, CommentFooterAdapterItem.Listener {
    /**
     * Argument keys written by getInstance and read back in onViewCreated.
     */
    private static final String EXTRA_POST_INFO = "EXTRA_POST_INFO";
    private static final String EXTRA_PERMISSION = "EXTRA_PERMISSION";

    /**
     * Build instances only through this method, because onViewCreated reads the post from these
     * arguments and closes the screen when it is missing; a null permission is stored as is and
     * hides the manager entry.
     */
    public static PostDetailNormalFragment getInstance(@NonNull SquarePostInfo postInfo, @Nullable PostDetail.Permission permission) {
        PostDetailNormalFragment postDetailNormalFragment = new PostDetailNormalFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_POST_INFO, postInfo);
        arguments.putParcelable(EXTRA_PERMISSION, permission);
        postDetailNormalFragment.setArguments(arguments);
        return postDetailNormalFragment;
    }

    /**
     * Taken from the arguments and then changed in place by the like, comment and follow handlers,
     * so its counts always match what the views last showed.
     */
    @NonNull
    SquarePostInfo postInfo;
    /**
     * When null, or when none of its top, delete or select flags is 1, the manager entry stays
     * hidden.
     */
    @Nullable
    PostDetail.Permission permission;

    private CoordinatorLayout clMain;
    private AppBarLayout vAppBarLayout;
    private CollapsingLayout vCollapsingLayout;
    private LinearLayout llPostContent;
    private RecyclerView rvContent;

    private ImageView ivNormalPostTitleBarBack;
    private TextView tvNormalPostTitleBarTitle;
    private ImageView ivNormalPostTitleBarMore;
    private UserAvatar uaNormalPostTitleBarAvatar;
    private TextView tvNormalPostTitleBarUsername;
    private TextView tvNormalPostTitleBarFollow;

    private UserAvatar uaNormalPostContentAvatar;
    private TextView tvNormalPostContentUsername;
    private TextView tvNormalPostContentPublishTime;
    private TextView tvNormalPostContentFollow;
    private TextView tvNormalPostContentTitle;
    private TextView tvNormalPostContentContent;
    private SquarePostInfoItem vNormalPostContentAttachInfo;
    private TextView tvNormalPostContentTopic;
    private TextView tvNormalPostContentManager;

    private ImageView ivPostLike;
    private TextView tvPostLikeCount;
    /**
     * Second comment header and bottom input bar, shown or hidden together by showCommentView and
     * hideCommentView.
     */
    private ViewGroup layoutCommentTitle2;
    private ViewGroup layoutBottomComment;
    private TextView tvPostCommentCount;
    private TextView tvPostCommentCount2;
    private TextView tvPostCommentSortType;
    private TextView tvPostCommentSortType2;
    /**
     * Comments and the "show all" marker live in the headers; the recommendation marker and
     * recommended posts live in the contents; the footers are only ever cleared. Adapter positions
     * count the headers first, which onFollowEvent relies on.
     */
    private MultipleTypeRecyclerAdapter contentAdapter;
    private TextView tvInputComment;
    private ImageView ivPostShare;

    /**
     * Starts at -1 so that the first setSortType(0) in onViewCreated is not taken as a repeat and
     * does trigger the first comment load. 0 shows the "hot" label; any other value shows
     * "newest".
     */
    private int sortType = -1;
    /**
     * Both dialogs are created on first use, reused after that, and dismissed and cleared in
     * onDestroy.
     */
    private PublishPostCommentDialog publishPostCommentDialog;
    private ReplyPostCommentDialog replyPostCommentDialog;

    /**
     * Comment id waiting to be opened because showCommentDetail was called before the fragment had
     * a host; onViewCreated opens it once the views exist.
     */
    private String locationCommentId;

    @NonNull
    @Override
    protected PostDetailNormalPresenter createPresenter() {
        return new PostDetailNormalPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_detail_normal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the argument check, so the early return below still leaves a
        // registration for onDestroy to undo.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            postInfo = bundle.getParcelable(EXTRA_POST_INFO);
            permission = bundle.getParcelable(EXTRA_PERMISSION);
        }
        // No view can be bound without the post, so the screen closes here and none of the wiring
        // below runs.
        if (postInfo == null) {
            finish();
            return;
        }

        clMain = view.findViewById(R.id.cl_main);
        vAppBarLayout = view.findViewById(R.id.v_app_bar_layout);
        vCollapsingLayout = view.findViewById(R.id.v_collapsing_layout);
        llPostContent = view.findViewById(R.id.ll_post_content);
        tvPostCommentCount = view.findViewById(R.id.tv_post_comment_count);
        tvPostCommentCount2 = view.findViewById(R.id.tv_post_comment_count2);
        tvPostCommentSortType = view.findViewById(R.id.tv_post_comment_sort_type);
        tvPostCommentSortType2 = view.findViewById(R.id.tv_post_comment_sort_type2);
        rvContent = view.findViewById(R.id.rv_content);
        tvInputComment = view.findViewById(R.id.tv_input_comment);
        ivPostShare = view.findViewById(R.id.iv_post_share);
        ivPostLike = view.findViewById(R.id.iv_post_like);
        tvPostLikeCount = view.findViewById(R.id.tv_post_like_count);

        ivNormalPostTitleBarBack = view.findViewById(R.id.iv_normal_post_title_bar_back);
        tvNormalPostTitleBarTitle = view.findViewById(R.id.tv_normal_post_title_bar_title);
        ivNormalPostTitleBarMore = view.findViewById(R.id.iv_normal_post_title_bar_more);

        uaNormalPostTitleBarAvatar = view.findViewById(R.id.ua_normal_post_title_bar_avatar);
        tvNormalPostTitleBarUsername = view.findViewById(R.id.tv_normal_post_title_bar_username);
        tvNormalPostTitleBarFollow = view.findViewById(R.id.tv_normal_post_title_bar_follow);

        uaNormalPostContentAvatar = view.findViewById(R.id.ua_normal_post_content_avatar);
        tvNormalPostContentUsername = view.findViewById(R.id.tv_normal_post_content_username);
        tvNormalPostContentPublishTime = view.findViewById(R.id.tv_normal_post_content_publish_time);
        tvNormalPostContentFollow = view.findViewById(R.id.tv_normal_post_content_follow);
        tvNormalPostContentTitle = view.findViewById(R.id.tv_normal_post_content_title);
        tvNormalPostContentContent = view.findViewById(R.id.tv_normal_post_content_content);
        vNormalPostContentAttachInfo = view.findViewById(R.id.v_normal_post_content_attach_info);
        tvNormalPostContentTopic = view.findViewById(R.id.tv_normal_post_content_topic);
        tvNormalPostContentManager = view.findViewById(R.id.tv_normal_post_content_manager);
        layoutCommentTitle2 = view.findViewById(R.id.layout_comment_title2);
        layoutBottomComment = view.findViewById(R.id.layout_bottom_comment);
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
        // Once it goes past 60dp the title bar switches from the post title to the author; for
        // example, on a 3x screen 60dp is 180px, so an offset of -200 collapses the bar and -100
        // expands it.
        vAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (verticalOffset < -DisplayUtils.dp2px(60)) {
                collapseNormalPostTitleBar();
            } else {
                expandNormalPostTitleBar();
            }

            // The cut-off is the header count plus one when there are no comments. With 10
            // comments plus the "show all" marker there are 11 headers, so a first visible row at
            // index 11 or later means the list is in the recommendations and the comment bars are
            // hidden.
            if (((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition() >= contentAdapter.getHeaders().size() + (postInfo.commentNum > 0 ? 0 : 1)) {
                hideCommentView();
            } else {
                // While the comments are still in view, the second comment header appears only
                // after the app bar has scrolled by at least the full height of the post block; a
                // height of 0 (not yet laid out) keeps it hidden.
                int contentHeight = view.findViewById(R.id.cl_normal_post_content).getHeight();
                if (contentHeight > 0 && verticalOffset <= -contentHeight) {
                    showCommentView();
                } else {
                    // The hide call also hides the bottom input bar, so that bar is shown again
                    // here: before the post block scrolls away, only the second header stays
                    // hidden.
                    hideCommentView();
                    layoutBottomComment.setVisibility(View.VISIBLE);
                }
            }
        });

        // The two sort labels, in the content header and in the second header, behave the same
        // way: each tap flips between 0 and 1. throttleFirst drops taps that come within 500ms of
        // the previous one.
        RxView.clicks(tvPostCommentSortType)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc325");
                    if (sortType == 0) {
                        setSortType(1);
                    } else {
                        setSortType(0);
                    }
                });
        RxView.clicks(tvPostCommentSortType2)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc325");
                    if (sortType == 0) {
                        setSortType(1);
                    } else {
                        setSortType(0);
                    }
                });
        // Must stay a LinearLayoutManager, because the app bar and scroll listeners cast to it to
        // read the first visible row.
        rvContent.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Registers the comment rows, an empty/loading row and the "show all" footer row; this
        // fragment is the listener for both the comment group and the footer.
        contentAdapter = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(new PostDetailCommentAdapterItemGroup(this))
                .register(new EmptyAdapterItem() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull EmptyHolderData data, int position) {
                        super.convert(helper, data, position);
                        // The empty row is stretched to 300dp on a white background, and its
                        // nested scrolling is turned off so it does not take scroll events from
                        // the coordinator.
                        ComicLoadingWidget comicLoadingWidget = (ComicLoadingWidget) helper.itemView;
                        comicLoadingWidget.getLayoutParams().height = DisplayUtils.dp2px(300);
                        comicLoadingWidget.setBackgroundColor(Color.WHITE);
                        comicLoadingWidget.setNestedScrollingEnabled(false);
                    }
                }.onLoadingAgain(v -> {
                    getPresenter().refreshCommentList(postInfo.id, postInfo.regionInfo == null ? null : postInfo.regionInfo.id, sortType);
                }))
                .register(new CommentFooterAdapterItem(this));
        // Registers the items for the recommendation marker and the recommended posts; the post
        // group also gets the adapter itself.
        contentAdapter.register(new RecommendHeaderAdapterItem()).
                register(new PostAdapterItemGroup(this, contentAdapter));
        rvContent.setAdapter(contentAdapter);
        // Keeps the comment bars and the title bar author in step with the list. Past the
        // comments, a recommended post at the top puts its own author in the title bar. In every
        // other case the post's author is shown. Both updateTitleBarInfo overloads return early
        // when the same user is already shown, so calling them on every scroll event costs little.
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstCompleteVisibleItemPosition = ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition();
                // As in the app bar's listener, the empty row of a post without comments counts as the comments.
                if (firstCompleteVisibleItemPosition >= contentAdapter.getHeaders().size() + (postInfo.commentNum > 0 ? 0 : 1)) {
                    hideCommentView();
                    Object item = contentAdapter.getItemData(firstCompleteVisibleItemPosition);
                    if (item instanceof CircleOfConcern) {
                        updateTitleBarInfo(((CircleOfConcern) item).getUser_info());
                        return;
                    }
                } else {
                    showCommentView();
                }
                updateTitleBarInfo(postInfo.userInfo);
            }
        });
        // Tapping the input line opens the publish dialog when the user is logged in; on submit,
        // the new comment is inserted locally through addNewComment, without reloading. Users who
        // are not logged in are sent to the welcome screen instead.
        RxView.clicks(tvInputComment)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("gc320");
                        if (publishPostCommentDialog == null) {
                            publishPostCommentDialog = new PublishPostCommentDialog.Builder(requireActivity(), postInfo.id)
                                    .setSubmitCallback((d, comment) -> addNewComment(comment))
                                    .create();
                        }
                        publishPostCommentDialog.show();
                    } else {
                        WelcomeActivity.openWelcome(getContextProxy(), false);
                    }
                }, LogUtils::e);

        RxView.clicks(ivPostShare)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc340");
                    showShare();
                });
        // Only likes are sent: a post whose hasLike is already 1 is left as is. The count and icon
        // change only after the request succeeds, and a failure shows the error text as a toast.
        RxView.clicks(ivPostLike)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc443");
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(getContextProxy(), true);
                        return;
                    }
                    if (postInfo.hasLike == 1) {
                        return;
                    }

                    RepositoryProvider.providerPost().likePost(postInfo.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(element -> {
                                postInfo.hasLike = 1;
                                postInfo.likeNum++;
                                ivPostLike.setSelected(true);
                                setPostLikeCount(postInfo.likeNum);
                            }, e -> {
                                LogUtils.e(e);
                                ToastUtils.show(ExceptionUtils.getDescription(e));
                            });
                });

        clMain.setStatusBarBackgroundColor(ResourcesUtils.getColor(R.color.white));
        // Attaches the click handlers for the title bar and the post block before the views are
        // filled in.
        initNormaPostTitleBar();
        initNormalPostContent();

        // The screen opens with the app bar expanded, so the title bar shows the post title first.
        expandNormalPostTitleBar();

        // 44dp is the height the collapsing layout keeps when it is fully collapsed; the same
        // value is used as the post block's top padding.
        int minHeight = DisplayUtils.dp2px(44);
        vCollapsingLayout.setMinimumHeight(minHeight);
        vCollapsingLayout.setShowStatusBarScrim(true);

        llPostContent.setPadding(0, minHeight, 0, 0);
        tvNormalPostTitleBarTitle.setText(postInfo.title);

        // The author's data goes into both the title bar and the post block. Here
        // updateCurrentAuthorFollowState receives the flag the author already has, so it only sets
        // the buttons and posts no follow event.
        UserInfo userInfo = postInfo.userInfo;
        updateTitleBarInfo(userInfo);
        if (userInfo != null) {
            tvNormalPostTitleBarFollow.setVisibility(View.VISIBLE);
            tvNormalPostContentFollow.setVisibility(View.VISIBLE);
            updateCurrentAuthorFollowState(userInfo, userInfo.hasFollow == 1);
            uaNormalPostContentAvatar.setUserAvatar(userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(userInfo.avatar, 30, 30));
            uaNormalPostContentAvatar.setIdentity(userInfo.identityLevel);
            tvNormalPostContentUsername.setText(userInfo.nickname);
        } else {
            tvNormalPostTitleBarFollow.setVisibility(View.GONE);
            tvNormalPostContentFollow.setVisibility(View.GONE);
            // With no author, the avatar is cleared, identity -1 is passed, and both follow
            // buttons are hidden.
            uaNormalPostContentAvatar.setUserAvatar(false, "");
            uaNormalPostContentAvatar.setIdentity(-1);
            tvNormalPostContentUsername.setText("");
        }

        // Builds "publishTime | identityDesc", leaving out the separator and the description when
        // the author has no identity description.
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder.appendStr(postInfo.publishTime);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.identityDesc)) {
            stringBuilder.appendSpace();
            stringBuilder.appendStr("|");
            stringBuilder.appendSpace();
            stringBuilder.appendStr(userInfo.identityDesc);
        }
        tvNormalPostContentPublishTime.setText(stringBuilder.build());

        // The title is drawn with its status icons in front; see getPostTitle.
        tvNormalPostContentTitle.setText(getPostTitle(postInfo));
        tvNormalPostContentContent.setText(postInfo.content);

        vNormalPostContentAttachInfo.setData(postInfo);
        // The topic line needs regionInfo for its text, but the click handler in
        // initNormalPostContent reads postInfo.source to choose a screen.
        if (postInfo.regionInfo != null) {
            tvNormalPostContentTopic.setVisibility(View.VISIBLE);
            tvNormalPostContentTopic.setText(ResourcesUtils.getString(R.string.post_topic_format, postInfo.regionInfo.title));
        } else {
            tvNormalPostContentTopic.setVisibility(View.GONE);
        }

        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        tvPostCommentCount2.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        ivPostLike.setSelected(postInfo.hasLike == 1);
        setPostLikeCount(postInfo.likeNum);
        // The manager entry appears when the permission grants at least one of top, delete or
        // select.
        if (permission != null && (permission.getTop() == 1 || permission.getDelete() == 1 || permission.getSelect() == 1)) {
            tvNormalPostContentManager.setVisibility(View.VISIBLE);
        } else {
            tvNormalPostContentManager.setVisibility(View.GONE);
        }
        // Sets the labels and, because sortType starts at -1, fires the first comment request.
        setSortType(0);

        // The field is copied and cleared before opening, so a later rebuild of the view does not
        // open the same comment again.
        if (!TextUtils.isEmpty(locationCommentId)) {
            String locationCommentId = this.locationCommentId;
            this.locationCommentId = null;
            showCommentDetail(locationCommentId);
        }
    }

    /**
     * Replaces the whole list with the comments just received. Clearing the contents also drops
     * any recommended posts appended earlier. The "show all" marker is added only when the post
     * has more than 10 comments in total; for example, commentNum 25 with 10 loaded gives 10
     * comment rows and then the marker.
     */
    @Override
    public void updateComments(@NonNull List<PostComment> commentList) {
        contentAdapter.getHeaders().clear();
        contentAdapter.getContents().clear();
        contentAdapter.getFooters().clear();

        contentAdapter.getHeaders().addAll(commentList);

        if (commentList.size() <= 0) {
            EmptyAdapterItem.showEmpty(contentAdapter, R.drawable.ic_kzt, ResourcesUtils.getString(R.string.post_detail_no_comment));
        } else if (postInfo.commentNum > 10) {
            contentAdapter.getHeaders().add(CommentFooterAdapterItem.COMMENT_FOOTER_DATA);
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every section so that the error row is the only row.
     */
    @Override
    public void showRefreshCoomentError() {
        contentAdapter.getHeaders().clear();
        contentAdapter.getContents().clear();
        contentAdapter.getFooters().clear();
        EmptyAdapterItem.showError(contentAdapter);
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * The recommendation marker is added only once, however many pages arrive. The adapter is
     * refreshed only when posts come with the call, so a marker added together with an empty list
     * shows up on the next refresh.
     */
    @Override
    public void appendRecommendPosts(@NonNull List<CircleOfConcern> posts) {
        if (!contentAdapter.getContents().contains(RecommendHeaderAdapterItem.RECOMMEND_HEADER_DATA)) {
            contentAdapter.getContents().add(RecommendHeaderAdapterItem.RECOMMEND_HEADER_DATA);
        }
        if (!CollectionUtils.isEmpty(posts)) {
            contentAdapter.getContents().addAll(posts);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts of 0 or below hide the label; other counts are formatted by StringUtils.formatUnit.
     */
    private void setPostLikeCount(int likeCount) {
        if (likeCount > 0) {
            tvPostLikeCount.setText(StringUtils.formatUnit(likeCount));
            tvPostLikeCount.setVisibility(View.VISIBLE);
        } else {
            tvPostLikeCount.setVisibility(View.GONE);
        }
    }

    /**
     * These subscriptions last until the DESTROY event rather than following bindToLifecycle.
     * "More" opens the same share dialog as the share button.
     */
    private void initNormaPostTitleBar() {
        RxView.clicks(ivNormalPostTitleBarBack)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    requireActivity().finish();
                });
        RxView.clicks(ivNormalPostTitleBarMore)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    showShare();
                });
        RxView.clicks(tvNormalPostTitleBarFollow)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    // The avatar's tag holds the id of the user shown in the title bar (set by
                    // updateTitleBarInfo), so a missing or non-String tag means there is no one to
                    // follow.
                    if (uaNormalPostTitleBarAvatar == null || !(uaNormalPostTitleBarAvatar.getTag() instanceof String)) {
                        return;
                    }
                    if (tvNormalPostTitleBarFollow.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    String currentUserId = (String) uaNormalPostTitleBarAvatar.getTag();
                    if (TextUtils.isEmpty(currentUserId)) {
                        return;
                    }
                    // A selected button means the user is already followed, so its negation
                    // chooses between follow and unfollow.
                    changeFollowUserStatus(currentUserId, !tvNormalPostTitleBarFollow.isSelected());
                });
    }

    private void initNormalPostContent() {
        RxView.clicks(uaNormalPostContentAvatar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    // Opens the author's page only when the post has an author.
                    if (postInfo.userInfo != null) {
                        AnotherNewActivity.open(getContextProxy(), postInfo.userInfo.id, 2);
                    }
                });
        RxView.clicks(tvNormalPostContentFollow)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    // The presenter receives the author object itself, which may be null.
                    getPresenter().toggleFollowUserStatus(postInfo.userInfo);
                });
        RxView.clicks(tvNormalPostContentTopic)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    // targetType 1 opens the normal region screen and 2 the official one; any
                    // other value, or a missing source, does nothing.
                    if (postInfo.source == null) {
                        return;
                    }
                    if (postInfo.source.targetType == 1) {
                        RegionDetailNormalActivity.open(getContextProxy(), postInfo.source.id);
                    } else if (postInfo.source.targetType == 2) {
                        RegionDetailOfficialActivity.open(getContextProxy(), postInfo.source.id);
                    }
                });
        RxView.clicks(tvNormalPostContentManager)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(o -> {
                    // The presenter returns label→action pairs in a LinkedHashMap, whose insertion
                    // order keeps the sheet positions lined up with the keys copied here.
                    LinkedHashMap<String, Integer> actionsLinkedHashMap = getPresenter().getActionTypes(postInfo, permission);
                    final List<String> actions = new ArrayList<>(actionsLinkedHashMap.keySet());
                    new ActionSheet.Builder(requireActivity())
                            .setAction(actions)
                            .setCancelText(ResourcesUtils.getString(R.string.cancel))
                            .setActionListener(new ActionSheet.ActionListener() {
                                @Override
                                public void onActionClick(ActionSheet actionSheet, int position) {
                                    // A position past the list of labels is ignored, so it never
                                    // reaches the map lookup.
                                    if (position >= actions.size()) {
                                        return;
                                    }
                                    int actionType = actionsLinkedHashMap.get(actions.get(position));
                                    getPresenter().clickActionType(postInfo, permission, actionType);
                                }

                                @Override
                                public void onCancel(ActionSheet actionSheet) {
                                    actionSheet.hide();
                                }
                            })
                            .show();
                });
    }

    @Override
    public void showConfirmDialog(@NonNull String title, @NonNull String content, @NonNull String confirmText, @NonNull Runnable confirmAction) {
        // The presenter supplies the texts and what to run on confirm.
        CommonDialog.setView(requireActivity(), title, content, confirmText, confirmAction::run);
    }

    /**
     * Adds a comment locally and keeps at most 10 comment rows, then the marker. For example, with
     * commentNum 10 and 10 rows (no marker, since 10 is not over 10): the count becomes 11, the
     * new comment goes first (11 rows), the marker is removed if present, the last row is dropped
     * (10 rows), and because 11 > 10 the marker is appended again. hideLoading removes the empty
     * row when this is the first comment.
     */
    private void addNewComment(PostComment comment) {
        postInfo.commentNum += 1;
        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        tvPostCommentCount2.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        EmptyAdapterItem.hideLoading(contentAdapter);
        contentAdapter.getHeaders().add(0, comment);
        contentAdapter.getHeaders().remove(CommentFooterAdapterItem.COMMENT_FOOTER_DATA);
        if (contentAdapter.getHeaders().size() > 10) {
            // The marker is removed before this trim, so the row dropped here is the oldest
            // comment and not the marker.
            contentAdapter.getHeaders().remove(contentAdapter.getHeaders().size() - 1);
        }
        if (postInfo.commentNum > 10) {
            contentAdapter.getHeaders().add(CommentFooterAdapterItem.COMMENT_FOOTER_DATA);
        }
        contentAdapter.notifyDataSetChanged();
        // The list scrolls to the top so the new comment is in view.
        rvContent.smoothScrollToPosition(0);
    }

    /**
     * Replies also raise the post's total comment count. The reply goes first in its parent
     * comment's reply list, and the parent's own count rises by one. If the parent is not among
     * the loaded rows, only the total count changes.
     */
    private void addNewCommentReply(String postCommentId, PostComment comment) {
        postInfo.commentNum += 1;
        tvPostCommentCount.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        tvPostCommentCount2.setText(ResourcesUtils.getString(R.string.web_comments, postInfo.commentNum));
        EmptyAdapterItem.hideLoading(contentAdapter);

        for (int i = 0; i < contentAdapter.getHeaders().size(); i++) {
            Object o = contentAdapter.getHeaders().get(i);
            if (!(o instanceof PostComment)) {
                continue;
            }
            PostComment findPostComment = (PostComment) o;
            if (!TextUtils.equals(findPostComment.getCommentId(), postCommentId)) {
                continue;
            }
            List<ReplyComment> replyCommentList = findPostComment.getReplyCommentList();
            // A parent with no replies yet gets a new list, which is stored on it below.
            if (replyCommentList == null) {
                replyCommentList = new ArrayList<>();
            }
            // The reply is copied field by field from the PostComment returned by the dialog,
            // including the name of the user being replied to.
            ReplyComment newReplyComment = new ReplyComment();
            newReplyComment.setCommentId(comment.getCommentId());
            newReplyComment.setNickName(comment.getNickName());
            newReplyComment.setMessage(comment.getMessage());
            newReplyComment.setReplyToUsername(comment.getReplyNickname());
            newReplyComment.setUserId(comment.getUserId());
            replyCommentList.add(0, newReplyComment);
            findPostComment.setReplyCommentList(replyCommentList);
            findPostComment.setCommentNum(findPostComment.getCommentNum() + 1);
            break;
        }

        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickUserAvatar(PostComment comment) {
        AnotherNewActivity.open(getContextProxy(), comment.getUserId(), 2);
    }

    @Override
    public void onClickReport(PostComment comment) {
        AnalyticsUtil.trackEvent("gc338");
        if (SettingsManagement.isLogin()) {
            ReportActivity.openReportContent(getContextProxy(), comment.getCommentId(), ReportContentType.POST_COMMENT);
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), true);
        }
    }

    /**
     * No hasLike check is made here, so each successful request adds one to the comment's like
     * count. A user who is not logged in is sent to the welcome screen instead.
     */
    @Override
    public void onClickLike(PostComment comment) {
        if (SettingsManagement.isLogin()) {
            RepositoryProvider.providerPost().likePostComment(comment.getCommentId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        comment.setHasLike(1);
                        comment.setLikeNum(comment.getLikeNum() + 1);
                        contentAdapter.notifyDataSetChanged();
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), true);
        }
    }

    @Override
    public void onClickComment(PostComment comment) {
        AnalyticsUtil.trackEvent("gc326");
        showCommentDetail(comment.getCommentId());
    }

    @Override
    public void onClickReplyComment(PostComment comment) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), true);
            return;
        }
        showReplyComment(comment.getCommentId());
    }

    @Override
    public void onClickVideo(PostComment comment) {
        AnalyticsUtil.trackEvent("gc335");
        // Only videos whose isShow is 1 are played; the poster image and video URLs go through the
        // QiniuUtil fixers before reaching the player.
        if (comment.getVideoInfo() == null || comment.getVideoInfo().isShow != 1) {
            return;
        }
        SquarePostVideoInfo squarePostVideoInfo = comment.getVideoInfo();
        VideoPlayStatus videoPlayStatus = new VideoPlayStatus(
                QiniuUtil.fixQiniuPostVideoUrl(squarePostVideoInfo.videoUrl),
                QiniuUtil.fixQiniuServerUrl(squarePostVideoInfo.imageUrl),
                squarePostVideoInfo.width,
                squarePostVideoInfo.height,
                0,
                false,
                false,
                0
        );
        FullScreenVideoPlayerActivity.open(getContextProxy(), videoPlayStatus);
    }

    /**
     * Only follows, never unfollows. After a successful request the posted USER_FOLLOW event
     * returns to this fragment through onFollowEvent, which is what updates the rows and headers.
     */
    @Override
    public void onClickFollow(PostComment comment) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
            return;
        }
        AnalyticsUtil.trackEvent("gc446");
        RepositoryProvider.providerUser().follow(comment.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(element -> {
                    WeiboEvent weiboEvent = new WeiboEvent();
                    weiboEvent.type = "USER_FOLLOW";
                    weiboEvent.data = comment.getUserId();
                    EventBus.getDefault().post(weiboEvent);

                    ToastUtils.show("关注成功");
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * Follow or unfollow by id. The views are not changed directly: each success posts USER_FOLLOW
     * or USER_UNFOLLOW, and onFollowEvent applies it.
     */
    private void changeFollowUserStatus(@NonNull String userId, boolean follow) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
            return;
        }
        if (follow) {
            RepositoryProvider.providerUser().follow(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(element -> {
                        WeiboEvent weiboEvent = new WeiboEvent();
                        weiboEvent.type = "USER_FOLLOW";
                        weiboEvent.data = userId;
                        EventBus.getDefault().post(weiboEvent);

                        ToastUtils.show("关注成功");
                    }, e -> {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    });
        } else {
            RepositoryProvider.providerUser().cancelFollow(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(element -> {
                        WeiboEvent weiboEvent = new WeiboEvent();
                        weiboEvent.type = "USER_UNFOLLOW";
                        weiboEvent.data = userId;
                        EventBus.getDefault().post(weiboEvent);

                        ToastUtils.show("取消关注");
                    }, e -> {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    });
        }
    }

    /**
     * The dialog is reused, so the comment id and the submit callback are set again before each
     * show.
     */
    private void showReplyComment(String commentId) {
        if (replyPostCommentDialog == null) {
            replyPostCommentDialog = new ReplyPostCommentDialog(requireActivity());
        }
        replyPostCommentDialog
                .setCommentId(commentId)
                .setSubmitCallback((d, postCommentId, comment) -> addNewCommentReply(postCommentId, comment))
                .show();
    }

    @Override
    public void onClickShowAllComments() {
        AnalyticsUtil.trackEvent("gc445");
        // Passes the current local total, which addNewComment and addNewCommentReply keep counting
        // up.
        PostCommentListDialog.showDialog(getChildFragmentManager(), postInfo.id, postInfo.commentNum, 10);
    }

    /**
     * Before a host is attached, only the latest id is kept, and onViewCreated opens it later; a
     * second early call replaces the first.
     */
    public void showCommentDetail(String commentId) {
        if (getHost() == null) {
            locationCommentId = commentId;
            return;
        }
        PostCommentFragment.newInstance(commentId)
                .show(getChildFragmentManager(), "Comment");
    }

    /**
     * Expanded state: the post title only, with the author hidden.
     */
    private void expandNormalPostTitleBar() {
        tvNormalPostTitleBarTitle.setVisibility(View.VISIBLE);
        uaNormalPostTitleBarAvatar.setVisibility(View.GONE);
        tvNormalPostTitleBarUsername.setVisibility(View.GONE);
        tvNormalPostTitleBarFollow.setVisibility(View.GONE);
    }

    /**
     * Collapsed state: the author, plus the follow button unless it is selected, that is, unless
     * the user is already followed.
     */
    private void collapseNormalPostTitleBar() {
        tvNormalPostTitleBarTitle.setVisibility(View.GONE);
        uaNormalPostTitleBarAvatar.setVisibility(View.VISIBLE);
        tvNormalPostTitleBarUsername.setVisibility(View.VISIBLE);
        if (tvNormalPostTitleBarFollow.isSelected()) {
            tvNormalPostTitleBarFollow.setVisibility(View.GONE);
        } else {
            tvNormalPostTitleBarFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the second comment header and the bottom input bar together.
     */
    private void showCommentView() {
        layoutCommentTitle2.setVisibility(View.VISIBLE);
        layoutBottomComment.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bars together; the app bar listener shows the bottom bar again where it should
     * stay.
     */
    private void hideCommentView() {
        layoutCommentTitle2.setVisibility(View.GONE);
        layoutBottomComment.setVisibility(View.GONE);
    }

    /**
     * The avatar's tag caches the shown user's id; if it already matches, nothing is redrawn.
     * Otherwise the tag is updated first and the avatar, name and follow button are set from the
     * post's own user data. The follow flag comes from hasFollow == 1.
     */
    private void updateTitleBarInfo(@Nullable UserInfo userInfo) {
        if (TextUtils.equals((String) uaNormalPostTitleBarAvatar.getTag(), userInfo != null ? userInfo.id : null)) {
            return;
        }
        uaNormalPostTitleBarAvatar.setTag(userInfo != null ? userInfo.id : null);

        if (userInfo == null) {
            uaNormalPostTitleBarAvatar.setUserAvatar(false, "");
            uaNormalPostTitleBarAvatar.setIdentity(-1);
            tvNormalPostTitleBarUsername.setText("");
            tvNormalPostTitleBarFollow.setVisibility(View.GONE);
        } else {
            uaNormalPostTitleBarAvatar.setUserAvatar(userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(userInfo.avatar, 30, 30));
            uaNormalPostTitleBarAvatar.setVip(userInfo.isVip == 1);
            uaNormalPostTitleBarAvatar.setIdentity(userInfo.identityLevel);
            tvNormalPostTitleBarUsername.setText(userInfo.nickname);
            if (userInfo.hasFollow == 1) {
                if (tvNormalPostTitleBarFollow != null) {
                    tvNormalPostTitleBarFollow.setSelected(true);
                    tvNormalPostTitleBarFollow.setText(R.string.has_follow);
                    tvNormalPostTitleBarFollow.setVisibility(View.GONE);
                }
            } else {
                if (tvNormalPostTitleBarFollow != null) {
                    tvNormalPostTitleBarFollow.setSelected(false);
                    tvNormalPostTitleBarFollow.setText(R.string.follow);
                    tvNormalPostTitleBarFollow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as the UserInfo overload, but for the author of a recommended post; this type carries
     * its id in userId and its follow state in isFollowed().
     */
    private void updateTitleBarInfo(@Nullable User author) {
        if (TextUtils.equals((String) uaNormalPostTitleBarAvatar.getTag(), author != null ? author.userId : null)) {
            return;
        }
        uaNormalPostTitleBarAvatar.setTag(author != null ? author.userId : null);

        if (author == null) {
            uaNormalPostTitleBarAvatar.setUserAvatar(false, "");
            uaNormalPostTitleBarAvatar.setIdentity(-1);
            tvNormalPostTitleBarUsername.setText("");
            tvNormalPostTitleBarFollow.setVisibility(View.GONE);
        } else {
            uaNormalPostTitleBarAvatar.setUserAvatar(author.isVip == 1, QiniuUtil.fixQiniuServerUrl(author.avatar, 30, 30));
            uaNormalPostTitleBarAvatar.setVip(author.isVip == 1);
            uaNormalPostTitleBarAvatar.setIdentity(author.identityLevel);
            tvNormalPostTitleBarUsername.setText(author.nickname);
            if (author.isFollowed()) {
                if (tvNormalPostTitleBarFollow != null) {
                    tvNormalPostTitleBarFollow.setSelected(true);
                    tvNormalPostTitleBarFollow.setText(R.string.has_follow);
                    tvNormalPostTitleBarFollow.setVisibility(View.GONE);
                }
            } else {
                if (tvNormalPostTitleBarFollow != null) {
                    tvNormalPostTitleBarFollow.setSelected(false);
                    tvNormalPostTitleBarFollow.setText(R.string.follow);
                    tvNormalPostTitleBarFollow.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Setting the same value again does nothing, so a repeat tap neither reloads nor resets the
     * list. Any change updates both labels and reloads the comments with the new sort.
     */
    private void setSortType(int sortType) {
        if (this.sortType == sortType) {
            return;
        }
        this.sortType = sortType;
        if (this.sortType == 0) {
            tvPostCommentSortType.setText(R.string.gugu_hot);
            tvPostCommentSortType2.setText(R.string.gugu_hot);
        } else {
            tvPostCommentSortType.setText(R.string.pf_top_newest);
            tvPostCommentSortType2.setText(R.string.pf_top_newest);
        }
        getPresenter().refreshCommentList(postInfo.id, postInfo.regionInfo == null ? null : postInfo.regionInfo.id, sortType);
    }

    /**
     * On each share the dialog reports the chosen channel to analytics and tells the server about
     * the share. The server call's result is not observed.
     */
    private void showShare() {
        new ShareAndSubscribeDialog.Builder(requireActivity())
                .setRefData(ShareAndSubscribeDialog.RefData.fromPost(postInfo.id))
                .setShareData(ShareUtil.ShareModel.createPostShareModel(postInfo))
                .setCallback((shareType) -> {
                    AnalyticsUtil.trackEvent("gc341", "share", shareType);
                    RepositoryProvider.providerPost().sharePostSuccess(postInfo.id).subscribe();
                })
                .build();
    }

    /**
     * Results go to the open comment dialogs first; the framework handler runs only when neither
     * of them takes the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (onActivityResult2(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a dialog that is showing gets the result, the publish dialog before the reply dialog;
     * the first one that takes it ends the search.
     */
    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (publishPostCommentDialog != null
                && publishPostCommentDialog.isShowing()
                && publishPostCommentDialog.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (replyPostCommentDialog != null
                && replyPostCommentDialog.isShowing()
                && replyPostCommentDialog.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return super.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onViewCreated, which happens even when that method
        // returns early.
        EventBus.getDefault().unregister(this);
        if (publishPostCommentDialog != null) {
            publishPostCommentDialog.dismiss();
            publishPostCommentDialog = null;
        }
        if (replyPostCommentDialog != null) {
            replyPostCommentDialog.dismiss();
            replyPostCommentDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Icons go in the order top, hot, selected, official, then the title. Hot is shown only when
     * the post is not also selected: isTop=1, isPopular=1, isSelected=1 gives the top icon, the
     * selected icon, then the title.
     */
    private CharSequence getPostTitle(SquarePostInfo postInfo) {
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        if (postInfo.isTop == 1) {
            htmlStringBuilder.appendDrawable(R.drawable.icon_ding);
            htmlStringBuilder.appendSpace();
        }
        if (postInfo.isPopular == 1 && postInfo.isSelected == 0) {
            htmlStringBuilder.appendDrawable(R.drawable.icon_post_hot);
            htmlStringBuilder.appendSpace();
        }
        if (postInfo.isSelected == 1) {
            htmlStringBuilder.appendDrawable(R.drawable.icon_post_jing);
            htmlStringBuilder.appendSpace();
        }
        if (postInfo.isOfficial == 1) {
            htmlStringBuilder.appendDrawable(R.drawable.icon_post_official);
            htmlStringBuilder.appendSpace();
        }
        htmlStringBuilder.appendStr(postInfo.title);
        return htmlStringBuilder.build();
    }

    /**
     * Runs on the main thread for every follow or unfollow anywhere in the app, including those
     * posted by this fragment, and updates each row and header that shows the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        if (!(event.data instanceof String) || TextUtils.isEmpty((CharSequence) event.data)) {
            return;
        }

        if (!"USER_FOLLOW".equals(event.type) && !"USER_UNFOLLOW".equals(event.type)) {
            return;
        }

        String userId = (String) event.data;
        boolean follow = "USER_FOLLOW".equals(event.type);
        int followValue = follow ? 1 : 0;
        // Comment rows are headers, so their list index is also their adapter position.
        for (int i = 0; i < contentAdapter.getHeaders().size(); i++) {
            if (!(contentAdapter.getHeaders().get(i) instanceof PostComment)) {
                continue;
            }
            PostComment findStat = (PostComment) contentAdapter.getHeaders().get(i);
            if (TextUtils.equals(findStat.getUserId(), userId)) {
                findStat.hasFollow = followValue;
                contentAdapter.notifyItemChanged(i);
            }
        }
        // Contents come after the headers in the adapter, so with 11 headers a recommended post at
        // content index 3 is at position 14.
        for (int i = 0; i < contentAdapter.getContents().size(); i++) {
            if (!(contentAdapter.getContents().get(i) instanceof CircleOfConcern)) {
                continue;
            }
            CircleOfConcern findStat = (CircleOfConcern) contentAdapter.getContents().get(i);
            if (findStat.getUser_info() == null) {
                continue;
            }
            if (TextUtils.equals(findStat.getUser_info().userId, userId)) {
                findStat.getUser_info().followInt = followValue;
                contentAdapter.notifyItemChanged(contentAdapter.getHeaders().size() + i);
            }
        }
        // Updating the post's author may post a new event; that event finds the flag already set
        // and posts nothing more, which ends the chain.
        if (postInfo.userInfo != null && TextUtils.equals(userId, postInfo.userInfo.id)) {
            updateCurrentAuthorFollowState(postInfo.userInfo, follow);
        }
        updateFollowStateByTitleBar(userId, follow);
    }

    /**
     * Sets the title bar and post block follow buttons first. Then, only if the author's stored
     * hasFollow differs, the flag is updated and a follow event is posted, which lets calls from
     * the presenter reach the rest of the screen.
     */
    @Override
    public void updateCurrentAuthorFollowState(@NonNull UserInfo author, boolean hasFollow) {
        updateFollowStateByTitleBar(author.id, hasFollow);

        if (hasFollow) {
            if (tvNormalPostContentFollow != null) {
                tvNormalPostContentFollow.setSelected(true);
                tvNormalPostContentFollow.setText(R.string.has_follow);
                tvNormalPostContentFollow.setVisibility(View.GONE);
            }
        } else {
            if (tvNormalPostContentFollow != null) {
                tvNormalPostContentFollow.setSelected(false);
                tvNormalPostContentFollow.setText(R.string.follow);
                tvNormalPostContentFollow.setVisibility(View.VISIBLE);
            }
        }

        if ((author.hasFollow == 1) == hasFollow) {
            return;
        }
        author.hasFollow = hasFollow ? 1 : 0;

        WeiboEvent weiboEvent = new WeiboEvent();
        weiboEvent.data = author.id;
        if (hasFollow) {
            weiboEvent.type = "USER_FOLLOW";
        } else {
            weiboEvent.type = "USER_UNFOLLOW";
        }
        EventBus.getDefault().post(weiboEvent);
    }

    /**
     * Changes the title bar button only when the title bar is showing the given user, which is
     * known from the id in the avatar's tag; a followed user's button is selected and hidden.
     */
    private void updateFollowStateByTitleBar(@NonNull String targetUserId, boolean follow) {
        if (uaNormalPostTitleBarAvatar == null) {
            return;
        }
        if (!TextUtils.equals((String) uaNormalPostTitleBarAvatar.getTag(), targetUserId)) {
            return;
        }
        if (tvNormalPostTitleBarFollow == null) {
            return;
        }

        String currentUserId = (String) uaNormalPostTitleBarAvatar.getTag();
        if (TextUtils.isEmpty(currentUserId) || !TextUtils.equals(targetUserId, currentUserId)) {
            return;
        }
        if (follow) {
            tvNormalPostTitleBarFollow.setSelected(true);
            tvNormalPostTitleBarFollow.setText(R.string.has_follow);
            tvNormalPostTitleBarFollow.setVisibility(View.GONE);
        } else {
            tvNormalPostTitleBarFollow.setSelected(false);
            tvNormalPostTitleBarFollow.setText(R.string.follow);
            tvNormalPostTitleBarFollow.setVisibility(View.VISIBLE);
        }
    }
}
