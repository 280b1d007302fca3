/*
 * Shows a plan's comments in a RecyclerView in one of three modes, read from the fragment's
 * arguments. The newest and hot modes page through a comment endpoint with a FlowPageRequest keyed
 * by the last comment id. The discussion mode instead chains three requests (members, then
 * billboard, then the first comments) into one mixed list. Every mode shares the inherited
 * mDataList, and getItemViewType maps each item's runtime class to a holder. EventBus is
 * registered in onCreate and unregistered in onDestroy; its events trigger refreshes, toggle
 * pull-to-refresh and update like counts in place, while the holders open reply, report and detail
 * screens.
 */
package com.evneren.gugu.modules.plan.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysEditActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.comment.domain.CommentMore;
import com.evneren.gugu.modules.comment.domain.CommentTag;
import com.evneren.gugu.modules.comment.event.UpdateLikeEvent;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.plan.api.PlanUserManageApi;
import com.evneren.gugu.modules.plan.event.PlanCommentCanRefreshEvent;
import com.evneren.gugu.modules.plan.event.PlanCommentCountEvent;
import com.evneren.gugu.modules.plan.event.PlanCommentRefreshEvent;
import com.evneren.gugu.modules.plan.event.PlanUserManagerChangeEvent;
import com.evneren.gugu.modules.plan.model.PlanBillBoard;
import com.evneren.gugu.modules.plan.widget.BillboardView;
import com.evneren.gugu.modules.plan.widget.PlanCommentView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 项目计划讨论列表，可以根据传入的不同参数展示不同的展示效果
 */
public class PlanDiscussionFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController {

    /**
     * Argument key the constructor reads to pick the mode; its value should be one of the three
     * mode constants on the next line.
     */
    public static final String COMMENT_MODE = "comment_mode";
    /**
     * Modes 1 and 2 build the paged listRequest in the constructor, and mode 3 rebuilds the
     * composite discussion list on each refresh; for any other value neither the constructor
     * switch nor the onRefresh switch matches.
     */
    public static final int COMMENT_NEWEST = 1, COMMENT_HOT = 2, COMMENT_DISCUSSION = 3;
    /**
     * Request code passed to the billboard editor; onActivityResult in this class only forwards to
     * the superclass.
     */
    public static final int EDIT_BILLBOARD_REQUEST_CODE = 10086;
    /**
     * View types come from getItemViewType, one for each class of object that can sit in
     * mDataList; TYPE_COMMENT_VIP is a CommentData whose comment type is 4.
     */
    private final static int TYPE_MEMBER = 1;
    private final static int TYPE_BILLBOARD = 2;
    private final static int TYPE_COMMENT_TAG = 3;
    private final static int TYPE_COMMENT = 4;
    private final static int TYPE_COMMENT_MORE = 5;
    private final static int TYPE_COMMENT_VIP = 6;


    /**
     * Created only in the newest and hot modes; the discussion mode uses the two plain Request
     * fields below instead.
     */
    private FlowPageRequest listRequest;
    private Request billBoardRequest;
    private Request discussionCommentRequest;
    /**
     * Read from the "planId" argument and sent as work_id on every request.
     */
    private String planId;
    private int mode;
    /**
     * Set from the member list in discussion mode and checked when the billboard's edit button is
     * clicked; in the other modes no member list is loaded, so it stays false.
     */
    private boolean hasPermission;
    private Fragment fragment;


    private PlanUserManageApi planUserManageApi;

    /**
     * Reads planId and mode from the fragment's arguments, so the arguments bundle must be set
     * before this controller is built.
     */
    public PlanDiscussionFragmentController(Fragment fragment) {
        super(fragment);
        this.fragment = fragment;
        this.planId = fragment.getArguments().getString("planId");
        this.mode = fragment.getArguments().getInt(COMMENT_MODE);
        planUserManageApi = new PlanUserManageApi(fragment.getActivity());

        // Only the paged modes prepare a request up front; the discussion mode issues its requests
        // from onRefresh.
        switch (mode) {
            case COMMENT_NEWEST:
                initListRequest(false);
                break;
            case COMMENT_HOT:
                initListRequest(true);
                break;
        }
    }

    /**
     * Builds the paged request for either the hot or the new comment endpoint. It wires a callback
     * that replaces or appends to mDataList, and a rule that decodes each page and detects its
     * end.
     */
    private void initListRequest(final boolean isHot) {
        String apiPath = isHot ? "?m=Api&c=Work&a=get_hot_comment_list" : "?m=Api&c=Work&a=get_new_comment_list";
        listRequest = new FlowPageRequest(fragment.getActivity(), apiPath, new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // The paging cursor is the comment id of the last item, used only when that item
                // is a CommentData; it returns null when the list is empty or ends with another
                // type.
                if (mDataList != null && mDataList.size() > 0 && mDataList.get(mDataList.size() - 1) instanceof CommentData) {
                    return ((CommentData) mDataList.get(mDataList.size() - 1)).getComment_id();
                }
                return null;
            }
        });

        SingleTypeRefreshAndLoadMoreCallback<List<CommentData>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<CommentData>>() {

            @Override
            protected void onRefreshDataSuccess(List<CommentData> list) {
                // A refresh replaces the whole list; an empty result swaps in the hot or new
                // empty-state image depending on isHot.
                mDataList.clear();
                mDataList.addAll(list);
                if (mDataList.size() == 0) {
                    mViewHandler.setEmptyViewLoading(isHot?R.drawable.comment_hot_null:R.drawable.comment_new_null, 0);
                }
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<CommentData> list) {
                // Load-more pages are appended after existing items, so the last item's id moves
                // forward as the next cursor.
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                // Reached when isNoMoreData reports a short page; load-more is then switched off.
                mViewHandler.finishLoadMoreData();
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Both the refresh and load-more indicators are stopped, since the failure may
                // have come from either action.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<CommentData>>() {
            @Override
            public List<CommentData> parseToTargetData(ApiResult apiResult) {
                // Runs for every page, including load-more pages, so the count event is posted
                // each time with the server's current total; the comments themselves are decoded
                // from the "list" array.
                int total = apiResult.getData().getAsJsonObject().get("total").getAsInt();
                EventBus.getDefault().post(new PlanCommentCountEvent(total));
                List<CommentData> commentDataList = JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("list"), new TypeToken<List<CommentData>>() {
                }.getType());
                return commentDataList;
            }

            @Override
            public boolean isNoMoreData(@Nullable List<CommentData> list) {
                // A page shorter than the page size ends paging: with a page size of 30, a page of
                // 12 items stops loading, while exactly 30 allows another request.
                return list == null || list.size() < listRequest.getPageSize();
            }
        });
        // Sends work_id on the URL, uses method 0, passes the cursor as last_id and asks for 30
        // items per page.
        listRequest.addUrlParams("work_id", planId)
                .setMethod(0)
                .setLastIDKeyName("last_id")
                .setPageSize(30)
                .setListener(callback);
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the view type by the item's runtime class. A CommentData with comment type 4
        // becomes a VIP row and any other CommentData a plain comment row; unmatched classes fall
        // through to the superclass.
        if (mDataList.get(position) instanceof ComicProjectUserListVal) {
            return TYPE_MEMBER;
        }
        if (mDataList.get(position) instanceof PlanBillBoard) {
            return TYPE_BILLBOARD;
        }
        if (mDataList.get(position) instanceof CommentTag) {
            return TYPE_COMMENT_TAG;
        }
        if (mDataList.get(position) instanceof CommentData) {
            CommentData commentData = (CommentData) mDataList.get(position);
            if (commentData.getCommentType() == 4) {
                return TYPE_COMMENT_VIP;
            }
            return TYPE_COMMENT;
        }
        if (mDataList.get(position) instanceof CommentMore) {
            return TYPE_COMMENT_MORE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Only the more and VIP types get layouts of their own; every other type gets
        // view_comment_tag_bar. TagBarHolder reads that view, while the member, billboard and
        // plain-comment holders construct their own custom views instead of using it.
        switch (viewType) {
            case TYPE_COMMENT_MORE:
                return R.layout.view_comment_more;
            case TYPE_COMMENT_VIP:
                return R.layout.item_comment_vip;
            default:
                return R.layout.view_comment_tag_bar;
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // No divider is drawn between rows; the item views handle their own spacing.
        return null;
    }

    @Override
    public AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        // Member, billboard and plain-comment holders wrap a newly constructed custom view, and
        // the others wrap the inflated view. Any type not listed returns null.
        switch (viewType) {
            case TYPE_MEMBER:
                ComicProjectUserManageItem item = new ComicProjectUserManageItem(mViewHandler.getActivity());
                return new MemberHolder(item);
            case TYPE_BILLBOARD:
                BillboardView billboardView = new BillboardView(mViewHandler.getActivity());
                return new BillBoardHolder(billboardView);
            case TYPE_COMMENT_TAG:
                return new TagBarHolder(view);
            case TYPE_COMMENT:
                PlanCommentView planCommentView = new PlanCommentView(mViewHandler.getActivity());
                return new PlanCommentHolder(planCommentView);
            case TYPE_COMMENT_MORE:
                return new MoreHolder(view);
            case TYPE_COMMENT_VIP:
                return new VipCommentHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky, so a refresh request posted before this controller registered is still delivered on
     * registration; removing it keeps the same event from triggering another refresh later.
     */
    @Subscribe(sticky = true)
    public void onRefreshEvent(PlanCommentRefreshEvent planCommentRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(planCommentRefreshEvent);
        onRefresh();
    }

    @Subscribe(sticky = true)
    public void onRefreshEvent(PlanUserManagerChangeEvent event) {
        // Only a change of type 5 refreshes and consumes the sticky event; other types leave it in
        // place.
        if (event.getType() == 5) {
            EventBus.getDefault().removeStickyEvent(event);
            onRefresh();
        }
    }

    @Subscribe
    public void onRefreshConfigEvent(PlanCommentCanRefreshEvent event) {
        // The paged modes follow the event's flag, while the discussion mode always keeps
        // pull-to-refresh disabled.
        switch (mode) {
            case COMMENT_NEWEST:
            case COMMENT_HOT:
                mViewHandler.setRefreshEnable(event.isCanRefresh());
                break;
            case COMMENT_DISCUSSION:
                mViewHandler.setRefreshEnable(false);
                break;
        }
    }

    @Subscribe
    public void onUpdateLikeEvent(UpdateLikeEvent event) {
        // Updates the local list before the server call: every CommentData with a matching
        // comment_id is marked liked, and its count is set from the event's data plus one, e.g. 7
        // becomes 8.
        CommentData commentData = event.getCommentData();
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i) instanceof CommentData) {
                CommentData data = (CommentData) mDataList.get(i);
                if (data.getComment_id().equals(commentData.getComment_id())) {
                    data.setLike_num(commentData.getLike_num() + 1);
                    data.setHas_like(1);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        // Sent without a callback, so the server response does not change the local state set
        // above.
        Request.build("?m=Api&c=Work&a=like_work_comment")
                .addBodyParams("comment_id", commentData.getComment_id())
                .sendRequest();
    }

    //点赞更新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipProductionLikeUpdateEvent(UpdateVipProductionLikeEvent event) {
        // Without a list or a group id nothing can be matched.
        if (mDataList == null || TextUtils.isEmpty(event.getGroupID())) {
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            Object obj = mDataList.get(i);
            if (obj instanceof CommentData) {
                CommentData commentData = (CommentData) obj;
                VipProductionListData data = commentData.getShare_obj();
                // A comment matches when its shared object's id equals the event's group id; each
                // match gains one like, e.g. 4 becomes 5, and the whole adapter is redrawn
                // afterwards.
                if (data != null && !TextUtils.isEmpty(data.getObj_id()) && commentData.getShare_obj().getObj_id().equals(event.getGroupID())) {
                    data.setObj_likes(data.getObj_likes() + 1);
                    commentData.setShare_obj(data);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The paged modes restart from the first page; the discussion mode rebuilds the member,
        // billboard and comment sections.
        switch (mode) {
            case COMMENT_NEWEST:
            case COMMENT_HOT:
                listRequest.refresh();
                break;
            case COMMENT_DISCUSSION:
                // Pull-to-refresh stays off in discussion mode, and onRefreshConfigEvent keeps it
                // off as well.
                mViewHandler.setRefreshEnable(false);
                discussionRequest();
                break;
        }
    }

    /**
     * 依次加载成员、公告和评论
     */
    private void discussionRequest() {
        // Runs three requests in a chain, each started only from the success of the previous one,
        // so the list order is members, billboard, tag bar, comments and an optional more row. The
        // old content stays in mDataList until the member list arrives.
        planUserManageApi.getUserManageList(SettingsManagement.getComicClubId(), planId,
                5,
                new PlanUserManageApi.IPlanUserManageApiCallback() {
                    @Override
                    public void onGetUserManageListSuccess(ComicProjectUserListVal comicProjectUserListVal) {
                        // Admin status is worked out from the loaded members and later checked by
                        // the billboard's edit button.
                        hasPermission = ComicProjectUserManageItem.onGetIsAdmin(comicProjectUserListVal.projectUserValList);
                        mDataList.clear();
                        mDataList.add(comicProjectUserListVal);
                        getBillBoard();
                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        // If the member list fails, the list is left as it was and the refresh is
                        // reported as failed.
                        mViewHandler.finishRefreshData();
                        mViewHandler.refreshDataFail();
                    }
                });
    }

    private void getBillBoard() {
        // Second step of the discussion chain; it appends the billboard after the member row.
        billBoardRequest = Request.build("?m=Api&c=Work&a=get_work_topic_info");
        billBoardRequest.setMethod(0);
        billBoardRequest.addUrlParams("work_id", planId);
        billBoardRequest.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                // Only a successful API result appends the billboard and starts the comment step.
                if (apiResult.isSuccess()) {
                    PlanBillBoard billBoard = apiResult.getSuccess(PlanBillBoard.class);
                    mDataList.add(billBoard);

                    getCommentList();
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                // On failure the adapter shows whatever has been added so far, normally just the
                // member row.
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
            }
        }).sendRequest();
    }

    private void getCommentList() {
        // Last step of the chain: it asks for up to 10 newest comments but shows at most 5, adding
        // a more row when there are extra.
        discussionCommentRequest = Request.build("?m=Api&c=Work&a=get_new_comment_list")
                .setMethod(0)
                .addUrlParams("work_id", planId)
                .addUrlParams("pagesize", "10")
                .sendRequest(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        int total = apiResult.getData().getAsJsonObject().get("total").getAsInt();
                        List<CommentData> commentDataList = JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("list"), new TypeToken<List<CommentData>>() {
                        }.getType());
                        // Example: with total 42 and 8 returned comments, a tag bar reading
                        // 评论(42), the first 5 comments and a more row are added; with 3 comments,
                        // the tag bar and all 3 are added; with none, nothing is added.
                        if (commentDataList.size() > 0) {
                            CommentTag commentTag = new CommentTag();
                            commentTag.setComment_count(total);
                            commentTag.setComment_type("评论");
                            mDataList.add(commentTag);
                            if (commentDataList.size() > 5) {
                                List<CommentData> commentDatas = commentDataList.subList(0, 5);
                                mDataList.addAll(commentDatas);
                                CommentMore commentMore = new CommentMore();
                                commentMore.setShowMore(true);
                                mDataList.add(commentMore);
                            } else {
                                mDataList.addAll(commentDataList);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishRefreshData();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishRefreshData();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // The discussion list has no paging, so load-more is ignored there.
        if (mode == COMMENT_DISCUSSION) {
            return;
        }
        listRequest.loadMore();
    }

    private void onMore() {
        // Opens the full comment screen for this plan, reached from the more row.
        CreateUtils.trace(PlanDiscussionFragmentController.class, "onMore()");
        PlanCommentActivity.open(mViewHandler.getActivity(), planId, 0, 110);
    }

    private void onEditBillBoard(String[] text) {
        // Expects at least two strings from the billboard view, passed on as its first and second
        // text; planId is parsed to an int for the editor.
        ComicProjectPlaysEditActivity.openEditBillBoard(mViewHandler.getActivity(), TypeParseUtil.parseInt(planId), text[0], text[1], EDIT_BILLBOARD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; nothing here reacts to EDIT_BILLBOARD_REQUEST_CODE.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 成员的Holder
     */
    private class MemberHolder extends AbsRefreshAndLoadMoreItemHolder<ComicProjectUserListVal> {

        private ComicProjectUserManageItem item;

        /**
         * The cast relies on getItemHolder passing the ComicProjectUserManageItem it just created.
         */
        public MemberHolder(View itemView) {
            super(itemView);
            item = (ComicProjectUserManageItem) itemView;
        }

        @Override
        public void setData(ComicProjectUserListVal data) {
            item.setData(data);
        }
    }

    /**
     * Binds the PlanBillBoard row and routes its edit button through the permission check.
     */
    private class BillBoardHolder extends AbsRefreshAndLoadMoreItemHolder<PlanBillBoard> {

        private BillboardView billboardView;

        public BillBoardHolder(View itemView) {
            super(itemView);
            billboardView = (BillboardView) itemView;
        }

        @Override
        public void setData(PlanBillBoard data) {
            // The listener is attached again on every bind; hasPermission is read when the button
            // is clicked, so a later member reload applies without rebinding.
            billboardView.setMode(true, data);
            billboardView.setOnEditBtnClickListener(new BillboardView.OnEditBtnClickListener() {
                @Override
                public void onClick(String[] data) {
                    if (hasPermission) {
                        onEditBillBoard(data);
                    } else {
                        CreateUtils.trace(PlanDiscussionFragmentController.this, "BillBoardHolder 权限不足", ComicProjectUserManageItem.onGetIsAdminStr(5));
                    }
                }
            });
        }
    }

    /**
     * Shows the comment section header with its count.
     */
    private class TagBarHolder extends AbsRefreshAndLoadMoreItemHolder<CommentTag> {

        private TextView textBar;

        /**
         * One builder per holder, reused on every bind and emptied after each build so text does
         * not pile up.
         */
        private HtmlStringBuilder builder;

        public TagBarHolder(View itemView) {
            super(itemView);
            textBar = (TextView) itemView.findViewById(R.id.bar_text);
            builder = new HtmlStringBuilder();
        }

        @Override
        public void setData(CommentTag data) {
            // Example: type 评论 with count 42 produces 评论(42).
            builder.appendStr(data.getComment_type())
                    .appendStr("(").appendInt(data.getComment_count()).appendStr(")");
            textBar.setText(builder.build());
            builder.clear();
        }
    }

    /**
     * Binds a plain comment into the PlanCommentView created in getItemHolder.
     */
    private class PlanCommentHolder extends AbsRefreshAndLoadMoreItemHolder<CommentData> {

        private PlanCommentView commentView;

        public PlanCommentHolder(View itemView) {
            super(itemView);
            commentView = (PlanCommentView) itemView;
        }

        @Override
        public void setData(final CommentData data) {
            // The view is given the comment and the plan id; the same value 3 is passed as the
            // location when the row's dialog opens.
            commentView.setComment(data, 3);
            commentView.setPlanId(planId);
            commentView.setOnLikeFinishListener(new PlanCommentView.OnLikeFinishListener() {
                @Override
                public void onLikeSuccess(CommentData newData) {
                    // The liked data is not copied into mDataList here; if a comment with the same
                    // id is still in the list, the whole adapter is redrawn once.
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i) instanceof CommentData) {
                            CommentData commentData = (CommentData) mDataList.get(i);
                            if (commentData.getComment_id().equals(newData.getComment_id())) {
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOperationDialog(data, 3);
                }
            });
        }
    }

    /**
     * Binds a type 4 comment, which carries a shared production, into item_comment_vip and handles
     * its reply, like, avatar and production clicks.
     */
    private class VipCommentHolder extends AbsRefreshAndLoadMoreItemHolder<CommentData>
            implements View.OnClickListener {
        private View itemView;
        private UserAvatar userAvatar;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvLike;
        private TextView tvReply;
        private TextView tvProductionTitle;
        private TextView tvProductionDesc;
        private View rlVip;
        private SimpleDraweeView sdvImg;
        private UserLevelView userLevelView;
        private HtmlStringBuilder builder;

        public VipCommentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userAvatar = getView(R.id.user_avatar);
            tvName = getView(R.id.name);
            tvContent = getView(R.id.content);
            tvTime = getView(R.id.time);
            tvLike = getView(R.id.like);
            tvReply = getView(R.id.reply);
            tvProductionTitle = getView(R.id.tv_title);
            tvProductionDesc = getView(R.id.tv_content);
            rlVip = getView(R.id.rl_vip_production);
            sdvImg = getView(R.id.img);
            userLevelView = getView(R.id.ulv_level);
            tvReply.setOnClickListener(this);
            tvLike.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
            rlVip.setOnClickListener(this);
            builder = new HtmlStringBuilder();
        }

        /**
         * Typed lookup inside this row's view, so the fields need no casts.
         */
        private <V extends View> V getView(int viewID) {
            return itemView.findViewById(viewID);
        }

        private CommentData getData() {
            // mData is set only in setData, so it stays null until the first bind.
            return mData;
        }

        @Override
        public void onClick(View view) {
            // Clicks before the first bind are ignored.
            if (getData() == null) {
                return;
            }
            if (view == tvReply) {
                ImageTextCommentController.openPlanComment(mViewHandler.getActivity(), planId, getData(), 1);
            } else if (view == tvLike) {
                // Only an unliked comment posts the like event; onUpdateLikeEvent then updates
                // every copy and sends the request, so repeated taps after the bind that shows the
                // like do nothing.
                if (getData().getHas_like() == 0) {
                    EventBus.getDefault().post(new UpdateLikeEvent(getData()));
                }
            } else if (view == userAvatar) {
                AnotherNewActivity.open(mViewHandler.getActivity(), getData().getUser_id());
            } else if (view == rlVip) {
                // The shared object's type chooses the detail screen; types other than 5, 3, 21
                // and 13 only show a toast.
                final VipProductionListData label = getData().getShare_obj();
                switch (label.getObj_type()) {
                    case 5:
                        //看画
                        ComicProjectReadActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(label.getObj_id()));
                        break;
                    case 3:
                        //看剧
                        ComicSerialsActivity.read(mViewHandler.getActivity(), label.getObj_id());
                        break;
                    case 21:
                        //观影
                        MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()), label.getObj_id());
                        break;
                    case 13:
                        //看剧
                        DramaSerialsActivity.openDetail(new ContextProxy(mViewHandler.getActivity()), label.getObj_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
            }
        }

        @Override
        public void setData(final CommentData data) {
            mData = data;
            // The avatar is drawn with the VIP style when is_vip is 1, at the size-30 variant of
            // the image URL.
            userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
            userAvatar.setIdentity(data.getIdentityLevel());
            tvName.setText(data.getNickname());
            tvContent.setText(data.getMessage());
            tvTime.setText(data.getTime());

            Drawable drawable = null;
            // A has_like of 0 shows the grey icon and count, 1 the highlighted ones; other values
            // add neither icon nor count.
            if (data.getHas_like() == 0) {
                // 点赞图标
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_zan32);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.appendColorStr("#bdbdbd", String.valueOf(data.getLike_num()));
            } else if (data.getHas_like() == 1) {
                // 点赞效果
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_zan_pre32);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.appendColorStr("#fc9076", String.valueOf(data.getLike_num()));
            }
            if (drawable != null) {
                tvLike.setCompoundDrawables(drawable, null, null, null);
                tvLike.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
            }
            tvLike.setText(builder.build());
            // Emptied before the builder is reused for the production line below.
            builder.clear();

            // The production card reads from share_obj, so a VIP comment needs a share object; the
            // image is requested at 112 by 71.
            sdvImg.setImageURI(TPUtil.parseImg(data.getShare_obj().getObj_img(), 112, 71));
            tvProductionTitle.setText(data.getShare_obj().getObj_title());
            // Builds an icon, a space and the production's like count, which
            // onVipProductionLikeUpdateEvent increments.
            builder.appendDrawable(R.drawable.icon_zan_nor_26).appendSpace().appendInt(data.getShare_obj().getObj_likes());
            tvProductionDesc.setText(builder.build());
            builder.clear();
            userLevelView.setLevel(data.getUserLevel());
            // Tapping anywhere else on the row opens the reply and report sheet with location 1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOperationDialog(data, 1);
                }
            });
        }
    }

    private class MoreHolder extends AbsRefreshAndLoadMoreItemHolder<CommentMore> {

        private TextView tvMore;

        public MoreHolder(View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            // The listener is set once here rather than in setData, since it only opens the full
            // comment screen for the plan.
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMore();
                }
            });
        }

        @Override
        public void setData(CommentMore data) {
            // The more text is shown only when the CommentMore item asks for it; getCommentList
            // always sets that flag to true.
            if (data.isShowMore()) {
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(mViewHandler.getActivity().getString(R.string.blog_detail_comment_more));
            } else {
                tvMore.setVisibility(View.GONE);
            }
        }
    }

    private void showOperationDialog(final CommentData data, final int location) {
        // The keyboard is hidden before the sheet so it does not cover the actions.
        KeyboardUtils.hide(mViewHandler.getActivity());
        new ActionSheet.Builder(mViewHandler.getActivity())
                .setAction("回复", "举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int which) {
                        // Index 0 is reply and 1 is report; both open the welcome screen instead
                        // when the user is not logged in.
                        actionSheet.hide();
                        if (which == 0) {
                            if (SettingsManagement.isLogin()) {
                                // location is passed straight through: 3 from plain comment rows
                                // and 1 from VIP rows.
                                ImageTextCommentController.openPlanComment(mViewHandler.getActivity(), planId, data, location);
                            } else {
                                WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
                            }
                        } else if (which == 1) {
                            if (SettingsManagement.isLogin()) {
                                // Reports the comment by its id as a plan comment.
                                ReportActivity.openReportContent(new ContextProxy(mViewHandler.getActivity()), data.getComment_id(), ReportContentType.PLAN_COMMENT);
                            } else {
                                WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
                            }
                        }
                    }

                    // Cancelling does nothing beyond closing the sheet.
                    @Override
                    public void onCancel(ActionSheet actionSheet) {

                    }
                })
                .show();
    }
}
