/*
 * Drives a RecyclerView of the comics in one plan inside a refresh-and-load-more fragment, using
 * four row kinds: an author header with the manager list, a tools row with sort and delete
 * controls, an empty placeholder, and comic rows. Refreshes fetch rows through
 * GetWorkComicListApi. When the viewer is the owner (isOneself), a second request for the manager
 * list prepends the header row and sets isAdmin, which gates adding, owner sorting and deleting.
 * EventBus events, registered in onActivityCreated and unregistered in onDestroyView, carry add
 * taps, selection changes, H5 opens and new comments back into mDataList. Deletion removes rows
 * locally first, then sends the joined ids through DelWorkComicApi, and refreshes again if that
 * call fails.
 */
package com.evneren.gugu.modules.plan.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.conference.event.FollowItemCommentEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.api.DelWorkComicApi;
import com.evneren.gugu.modules.plan.api.GetWorkComicListApi;
import com.evneren.gugu.modules.plan.api.PlanUserManageApi;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;
import com.evneren.gugu.modules.plan.widget.PlanItemView;
import com.evneren.gugu.modules.plan.widget.RecruitmentPlanAddView;
import com.evneren.gugu.modules.serials.view.ComicSerialsSortBarView;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanListComicController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<PlanListComicItem> implements GetWorkComicListApi.IGetWorkComicListApi, DelWorkComicApi.ISortWorkComicApi {
    /**
     * Read from the "project_work_id" fragment argument and used by the list, manager-list and
     * delete requests and by the screens opened from here.
     */
    public int planId;
    private DelWorkComicApi mDelWorkComicApi;
    public static final String KEY_IS_ONESELF = "KEY_IS_ONESELF";
    public boolean isOneself;
    private PlanUserManageApi planUserManageApi;
    /**
     * Delete states kept on the tools row: NORMAL hides checkboxes, SELECTING shows them with
     * nothing chosen, and TO_DELETE means at least one row is selected, so the next delete tap
     * removes the selected rows.
     */
    public final int COMIC_SERIALS_DELETE_MODE_NORMAL = 0;
    public final int COMIC_SERIALS_DELETE_MODE_SELECTING = 1;
    public final int COMIC_SERIALS_DELETE_MODE_TO_DELETE = 2;
    private GetWorkComicListApi mGetWorkComicListApi;
    /**
     * Sort key passed to refreshList. It starts as "1", and non-owners toggle it between "0" and
     * "1" with the sort button; onRefreshSuccess shows "0" as non-reversed and anything else as
     * reversed.
     */
    private String sort;
    /**
     * Row types returned by getItemViewType, mapped to layouts in getItemLayoutRes and to holders
     * in getItemHolder; TYPE_ITEM is also the fallback for any other value.
     */
    public final int TYPE_ITEM_AUTHOR = 0;
    public final int TYPE_ITEM_TOOLS = 1;
    public final int TYPE_ITEM_COMIC_NULL = 2;
    public final int TYPE_ITEM = 3;
    /**
     * Set only when the owner's manager-list request succeeds, and false until then, so add, owner
     * sort and delete taps show the not-admin message.
     */
    private boolean isAdmin;//是否是管理员

    public PlanListComicController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Flags are tested in this order, so an item flagged both as author and as tools is
        // treated as the header.
        if (mDataList.get(position).isAuthor()) {
            return TYPE_ITEM_AUTHOR;
        } else if (mDataList.get(position).isTools()) {
            return TYPE_ITEM_TOOLS;
        } else if (mDataList.get(position).isComicNull()) {
            return TYPE_ITEM_COMIC_NULL;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The fragment must carry arguments. KEY_IS_ONESELF defaults to false, which selects the
        // non-owner layout.
        planId = getFragment().getArguments().getInt("project_work_id");
        sort = "1";
        mGetWorkComicListApi = new GetWorkComicListApi(mViewHandler.getActivity(), planId + "", false, this);
        planUserManageApi = new PlanUserManageApi(mViewHandler.getActivity());
        isOneself = getFragment().getArguments().getBoolean(KEY_IS_ONESELF, false);
        mDelWorkComicApi = new DelWorkComicApi(mViewHandler.getActivity(), this);
        ((RefreshAndLoadMoreFragment) getFragment()).getPtrrView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
        // This pairs with the unregister in onDestroyView; without it none of the @Subscribe
        // handlers below would receive events.
        EventBus.getDefault().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case TYPE_ITEM_AUTHOR:
                return R.layout.recyclerview_plan_list_comic_author_item;
            case TYPE_ITEM_TOOLS:
                return R.layout.recyclerview_plan_list_comic_tools_item;
            case TYPE_ITEM_COMIC_NULL:
                return R.layout.recyclerview_plan_list_comic_item_null;
            default:
                return R.layout.recyclerview_plan_list_comic_item;
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // No divider is drawn between rows.
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        switch (viewType) {
            case TYPE_ITEM_AUTHOR:
                return new ComicAuthorHolder(itemView);
            case TYPE_ITEM_TOOLS:
                return new ComicToolsHolder(itemView);
            case TYPE_ITEM_COMIC_NULL:
                return new ComicNullHolder(itemView);
            default:
                return new ComicHolder(itemView);
        }
    }

    @Override
    public void onRefresh() {
        // The API is only built in onActivityCreated, so a refresh requested before that does
        // nothing.
        if (mGetWorkComicListApi == null) {
            return;
        }
        // Shows the loading empty view and blocks pull-to-refresh while the request runs.
        mViewHandler.setEmptyViewLoading(0, 0);
        mViewHandler.setRefreshEnable(false);
        mGetWorkComicListApi.refreshList(sort, false);
    }

    @Override
    public void onLoadMore() {
        mGetWorkComicListApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<PlanListComicItem> dataList) {
        // The list is replaced wholesale. The first returned item is used as the tools row, at
        // index 0 for non-owners and at index 1 once the owner's header is prepended.
        mDataList.clear();
        mDataList.addAll(dataList);
        // For owners the rows are only published, through notifyDataSetChanged and
        // finishRefreshData, from inside the manager-list callback.
        if (isOneself) {
            //获取管理员列表
            planUserManageApi.getUserManageList(SettingsManagement.getComicClubId(), planId + "", 4,
                    new PlanUserManageApi.IPlanUserManageApiCallback() {
                        @Override
                        public void onGetUserManageListSuccess(ComicProjectUserListVal projectUserListVal) {
                            PlanListComicItem planListComicItem = new PlanListComicItem();
                            planListComicItem.setAuthor(true);
                            planListComicItem.setComicProjectUserListVal(projectUserListVal);
                            mDataList.add(0, planListComicItem);   //把管理员作为position0的item
                            // After the header is prepended, a size of 2 or less means there are
                            // no comics, so a placeholder is appended; e.g. header plus tools is 2
                            // rows, which becomes header, tools, placeholder.
                            if (mDataList.size() <= 2) {
                                PlanListComicItem itemNull = new PlanListComicItem();
                                itemNull.setComicNull(true);
                                mDataList.add(itemNull);
                            }
                            isAdmin = ComicProjectUserManageItem.onGetIsAdmin(projectUserListVal.projectUserValList);
                            mAdapter.notifyDataSetChanged();
                            mViewHandler.finishRefreshData();
                        }

                        @Override
                        public void onFail(Exception e, String msg) {
                            // On failure no header row is added and isAdmin keeps its previous
                            // value, but the fetched rows are still shown.
                            mAdapter.notifyDataSetChanged();
                            mViewHandler.finishRefreshData();
                            mViewHandler.refreshDataFail();
                        }
                    });
        } else {
            // Non-owners get no header, so the first row is the tools row and carries the sort
            // direction for the bar.
            PlanListComicItem comicToolsItem = mDataList.get(0);
            if ("0".equals(sort)) {
                comicToolsItem.setComicListReveresed(false);
            } else {
                comicToolsItem.setComicListReveresed(true);
            }
            // When only the tools row is present, a placeholder is appended so the empty state
            // shows.
            if (mDataList.size() <= 1) {
                PlanListComicItem itemNull = new PlanListComicItem();
                itemNull.setComicNull(true);
                mDataList.add(itemNull);
            }
            mAdapter.notifyDataSetChanged();
            mViewHandler.finishRefreshData();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<PlanListComicItem> dataList) {
        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onNoMoreData() {
        // Once the API reports the end, load-more stays off; nothing here turns it back on.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String errorMsg) {
        // This one callback does not say which request failed, so both the refresh and the
        // load-more indicators are stopped.
        CreateUtils.trace(PlanListComicController.this, "load more comic club fail", getFragment().getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    //添加新作品
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAddComic(RecruitmentPlan recruitmentPlan) {
        // This handler and onPlanAddComicSuccess both receive every RecruitmentPlan event.
        // isRefresh() routes it: false means an add tap and true means an add has finished.
        if (!recruitmentPlan.isRefresh()) {
            if (!isAdmin) {
                // Non-admins only get the not-admin message; admins open
                // GetUsableComicListActivityController for this plan.
                CreateUtils.trace(PlanListComicController.this, "onClickAddComic()", ComicProjectUserManageItem.onGetIsAdminStr(4));
            } else {
                GetUsableComicListActivityController.open(mViewHandler.getActivity(), planId);
            }
        }
    }

    //添加新作品成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanAddComicSuccess(RecruitmentPlan recruitmentPlan) {
        if (recruitmentPlan.isRefresh()) {
            // A finished add reloads the whole list through onRefresh, so the new comic comes from
            // the server.
            onRefresh();
        }
    }

    //复选框监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanItemSelect(PlanListComicItem planListComicItem) {
        // Selection changes and H5 opens share the PlanListComicItem event type. isOpenH5Comic()
        // tells them apart, and openH5Comic handles the other case.
        if (!planListComicItem.isOpenH5Comic()) {
            CreateUtils.trace(PlanListComicController.this, "onPlanItemSelect()");
            // The first selected row found sets TO_DELETE and stops the scan; if no row is
            // selected the state ends as SELECTING. Index 1 is taken as the tools row, which holds
            // in the owner layout with the header at 0.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).isSelect()) {
                    mDataList.get(1).setToolsDeleteState(COMIC_SERIALS_DELETE_MODE_TO_DELETE);
                    break;
                } else {
                    mDataList.get(1).setToolsDeleteState(COMIC_SERIALS_DELETE_MODE_SELECTING);
                }
            }
            // Change animations are switched off so that redrawing only the tools row does not
            // cross-fade it.
            SimpleItemAnimator animator = (SimpleItemAnimator) mViewHandler.getRecyclerView().getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(1);
        }
    }

    //打开H5漫画
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openH5Comic(PlanListComicItem planListComicItem) {
        if (planListComicItem.isOpenH5Comic()) {
            ReadComicUtil.open(new ContextProxy(mViewHandler.getActivity()), planListComicItem.getComic_id() + "");
        }
    }

    //新增评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateItemCommentEvent(FollowItemCommentEvent entity) {
        // Ids are compared as strings. Only the first row with a matching comic id has its comment
        // count raised by one and redrawn.
        for (int i = 0; i < mDataList.size(); i++) {
            PlanListComicItem planListComicItem = mDataList.get(i);
            if ((entity.getId() + "").equals(planListComicItem.getComic_id() + "")) {
                planListComicItem.setComment(planListComicItem.getComment() + 1);
                mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Rows were already removed locally before the request, so nothing is left to do on success.
     */
    @Override
    public void onDelWorkComicApiSuccess() {

    }

    @Override
    public void onDelWorkComicApiError() {
        // On failure the list is reloaded from the server, so rows removed locally but not deleted
        // there show again.
        onRefresh();
    }

    private class ComicAuthorHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> {
        private ComicProjectUserManageItem manageItem;

        public ComicAuthorHolder(View itemView) {
            super(itemView);
            // The header layout's root view must itself be a ComicProjectUserManageItem, or this
            // cast throws.
            manageItem = (ComicProjectUserManageItem) itemView;
            manageItem.setBackgroundResource(R.color.color_ffffff);
        }

        @Override
        public void setData(PlanListComicItem val) {
            manageItem.setData(val.getComicProjectUserListVal());
        }
    }

    //漫画列表
    private class ComicHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> {
        private PlanItemView planItemView;

        /**
         * The comic row's root view is a PlanItemView; setData stores the item as its tag and
         * draws it with style 1.
         */
        public ComicHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PlanListComicItem val) {
            itemView.setTag(val);
            planItemView = (PlanItemView) itemView;
            planItemView.setStyleView(1, val);
        }
    }

    //占位item
    private class ComicNullHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> {

        public ComicNullHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item is ignored; the placeholder always shows the same empty image and text.
         */
        @Override
        public void setData(PlanListComicItem val) {
            ((ComicLoadingWidget) itemView).setComicLoading(3, R.drawable.empty_comic, R.string.gugu_datanull_bottom_text);
        }
    }

    //排序和添加作品
    private class ComicToolsHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> implements View.OnClickListener {
        private ComicSerialsSortBarView comicSerialsSortBarView;
        private RecruitmentPlanAddView recruitmentPlanAddView;

        /**
         * Sort and delete taps both go to onClick, which tells them apart by comparing the clicked
         * view with each TextView.
         */
        public ComicToolsHolder(View itemView) {
            super(itemView);
            comicSerialsSortBarView = (ComicSerialsSortBarView) itemView.findViewById(R.id.sort_bar_layout);
            recruitmentPlanAddView = (RecruitmentPlanAddView) itemView.findViewById(R.id.recruitmentPlanItemView);
            comicSerialsSortBarView.getSortTextView().setOnClickListener(this);
            comicSerialsSortBarView.getDeleteTextView().setOnClickListener(this);
        }

        @Override
        public void setData(PlanListComicItem val) {
            itemView.setTag(val);
            // The title is the plan_list_comic_num string formatted with this item's comic count.
            String title = String.format(mViewHandler.getActivity().getResources().getString(R.string.plan_list_comic_num), val.getComic_count());
            comicSerialsSortBarView.setTitle(title, R.color.color_222222);
            // Owners get the edit-mode bar, the delete state and the add view. The delete button
            // carries the item as its tag so that onDelete can reach the tools item.
            if (isOneself) {
                comicSerialsSortBarView.setEditMode();
                comicSerialsSortBarView.setDeleteState(val.getToolsDeleteState());
                comicSerialsSortBarView.getDeleteTextView().setTag(val);
                recruitmentPlanAddView.setStyleView(2);
                recruitmentPlanAddView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) recruitmentPlanAddView.getLayoutParams();
                // The bottom margin is 10dp when the row after tools (index 2) is the placeholder,
                // and 0 otherwise, so the add view sits directly above the first comic.
                if (mDataList.size() > 2 && mDataList.get(2).isComicNull()) {
                    layoutParams3.setMargins(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(10));
                } else {
                    layoutParams3.setMargins(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(12), 0);
                }
            } else {
                // Non-owners get no delete or add control, and the sort bar reflects the reversed
                // flag set in onRefreshSuccess.
                comicSerialsSortBarView.getDeleteTextView().setVisibility(View.GONE);
                comicSerialsSortBarView.getSortTextView().setTag(val);
                comicSerialsSortBarView.setSortBarStatus(val.isComicListReveresed());
                recruitmentPlanAddView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                if (textView == comicSerialsSortBarView.getSortTextView()) {
                    // For owners, admins with no comics (header, tools, placeholder = 3 rows) or
                    // with exactly one (header, tools, comic = 3 rows) get a message. With two or
                    // more comics they go to PlanComicListDragActivityController.
                    if (isOneself) {
                        if (!isAdmin) {
                            CreateUtils.trace(this, "onClickNext(排序)", ComicProjectUserManageItem.onGetIsAdminStr(4));
                        } else {
                            if (mDataList.size() == 3 && mDataList.get(2).isComicNull()) {
                                CreateUtils.trace(this, "没有作品", mViewHandler.getActivity().getString(R.string.serials_add_group_empty));
                            } else {
                                if (mDataList.size() == 3 && !mDataList.get(2).isComicNull()) {
                                    CreateUtils.trace(this, "只有一篇", mViewHandler.getActivity().getString(R.string.plan_comic_list_num_one));
                                } else {
                                    PlanComicListDragActivityController.open(mViewHandler.getActivity(), planId);
                                }
                            }
                        }
                    } else {
                        // Non-owners flip the sort key and refetch; e.g. "1" becomes "0", and
                        // after the refresh the bar shows the non-reversed order.
                        sort = "0".equals(sort) ? "1" : "0";
                        mGetWorkComicListApi.refreshList(sort, false);
                    }
                } else if (textView == comicSerialsSortBarView.getDeleteTextView()) {
                    onDelete((PlanListComicItem) v.getTag());
                }
            }
        }

        /**
         * Each tap runs one step of the delete state machine on the tools item, and the whole list
         * is then redrawn.
         */
        private void onDelete(PlanListComicItem tag) {
            if (!isAdmin) {
                CreateUtils.trace(this, "onDelete()", ComicProjectUserManageItem.onGetIsAdminStr(4));
                return;
            }
            PlanListComicItem comicToolsItem = tag;
            switch (comicToolsItem.getToolsDeleteState()) {
                case COMIC_SERIALS_DELETE_MODE_NORMAL:
                    comicToolsItem.setToolsDeleteState(COMIC_SERIALS_DELETE_MODE_SELECTING);
                    // The checkbox flag is set on every row in mDataList, header and tools rows
                    // included.
                    for (PlanListComicItem item : mDataList) {
                        item.setShowCheckBox(true);
                    }
                    break;
                case COMIC_SERIALS_DELETE_MODE_SELECTING:
                    comicToolsItem.setToolsDeleteState(COMIC_SERIALS_DELETE_MODE_NORMAL);
                    for (PlanListComicItem item : mDataList) {
                        item.setShowCheckBox(false);
                    }
                    break;
                case COMIC_SERIALS_DELETE_MODE_TO_DELETE:
                    comicToolsItem.setToolsDeleteState(COMIC_SERIALS_DELETE_MODE_NORMAL);
                    // Selected rows are collected and removed, and all checkboxes are hidden,
                    // before the server call is sent.
                    List<PlanListComicItem> deleteList = new ArrayList<>();
                    for (PlanListComicItem item : mDataList) {
                        if (item.isSelect()) {
                            deleteList.add(item);
                        }
                        item.setShowCheckBox(false);
                    }
                    mDataList.removeAll(deleteList);
                    //判空提示
                    if (mDataList.size() == 2) {
                        PlanListComicItem itemNull = new PlanListComicItem();
                        itemNull.setComicNull(true);
                        mDataList.add(itemNull);
                    }
                    //拼接选中所需要删除的作品id集合
                    StringBuilder idBuilder = new StringBuilder();
                    // Ids are joined with commas and no trailing comma; e.g. selected ids 5, 8 and
                    // 9 give "5,8,9", and a single id 5 gives "5".
                    for (int i = 0; i < deleteList.size(); i++) {
                        int id = deleteList.get(i).getComic_id();
                        if (deleteList.size() == 1 || i == deleteList.size() - 1) {
                            idBuilder.append(id);
                        } else {
                            idBuilder.append(id + ",");
                        }
                    }
                    mDelWorkComicApi.del(planId + "", idBuilder.toString());
                    break;
            }
            mViewHandler.getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }
}
