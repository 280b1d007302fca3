/*
 * Shows a plan's comics in a RecyclerView, lets the user reorder them by dragging, and posts the
 * new order to the server. The constructor starts the list request at once, so setRecyclerView
 * must be called before that response arrives, because every list callback uses
 * pullToRefreshRecyclerView. The first onClickDragActionEvent switches the title action to the OK
 * text and marks every item draggable. The next one sends the comic ids in their current order
 * through SortWorkComicApi, and a successful sort closes the activity.
 */
package com.evneren.gugu.modules.plan.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.api.GetWorkComicListApi;
import com.evneren.gugu.modules.plan.api.SortWorkComicApi;
import com.evneren.gugu.modules.plan.helper.RecyclerViewItemTouchHelper;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;
import com.evneren.gugu.modules.plan.widget.PlanItemView;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.Collections;
import java.util.List;

/**
 * 拖拽排序漫画列表
 */
public class PlanComicListDragAdapter extends RecyclerView.Adapter<PlanComicListDragAdapter.PlanComicListDragViewHolder> implements GetWorkComicListApi.IGetWorkComicListApi, SortWorkComicApi.ISortWorkComicApi {

    private List<PlanListComicItem> mDataList;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private RecyclerView recyclerView;
    private Context context;
    private RecyclerViewItemTouchHelper recyclerViewItemTouchHelper;
    private GetWorkComicListApi mGetWorkComicListApi;
    private SortWorkComicApi mSortWorkComicApi;
    private ItemTouchHelper mItemTouchHelper;
    private Activity activity;
    private int planId;

    public PlanComicListDragAdapter(Context context, List<PlanListComicItem> mDataList, int planId) {
        this.context = context;
        this.mDataList = mDataList;
        activity = (Activity) context;
        this.planId = planId;
        // isOnlyComic is true, so the loaded list has no tool item at its head and every row is a
        // real comic.
        mGetWorkComicListApi = new GetWorkComicListApi(activity, planId + "", true, this);
        mSortWorkComicApi = new SortWorkComicApi(activity, this);
        // Sort "0" matches SORT_ASC, and drag mode makes the request report no more data right
        // after the refresh, so the screen never pages.
        mGetWorkComicListApi.refreshList("0", true);
        // Each move swaps the two entries in the backing list, so mDataList always holds the order
        // on screen, and that order is what gets sent; dragging from 0 to 2 in steps 0→1 and then
        // 1→2 turns A,B,C into B,C,A.
        recyclerViewItemTouchHelper = new RecyclerViewItemTouchHelper(new RecyclerViewItemTouchHelper.IOnItemTouchCallBack() {
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                if (mDataList != null) {
                    Collections.swap(mDataList, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                    return true;
                }
                return false;
            }

            @Override
            public void onSwiped(int position) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            }
        });
        // The helper is only attached to a RecyclerView in setRecyclerView; startDrag needs that
        // to have happened.
        mItemTouchHelper = new ItemTouchHelper(recyclerViewItemTouchHelper);
    }

    @Override
    public PlanComicListDragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recyclerview_plan_list_comic_item, parent, false);
        return new PlanComicListDragViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlanComicListDragViewHolder holder, int position) {
        // The list is shared by reference with the caller and with the refresh callbacks, which
        // change it in place.
        holder.setData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class PlanComicListDragViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        private PlanItemView planItemView;

        public PlanComicListDragViewHolder(View itemView) {
            super(itemView);
        }

        public void setData(PlanListComicItem planListComicItem) {
            // The click and touch handlers read the item back from this tag, because the holder
            // keeps no position.
            itemView.setTag(planListComicItem);
            // The cast needs the inflated layout's root view to be a PlanItemView.
            planItemView = (PlanItemView) itemView;
            planItemView.setStyleView(3, planListComicItem);
            planItemView.setOnClickListener(this);
            planItemView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            PlanListComicItem item = (PlanListComicItem) v.getTag();
            // Clicks open the reader only outside drag mode; drag is switched off first so no drag
            // starts on the way out.
            if (!item.isDrag()) {
                recyclerViewItemTouchHelper.setDragEnable(false);
                ReadComicUtil.open(new ContextProxy(context), item.getComic_id() + "");
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PlanListComicItem item = (PlanListComicItem) v.getTag();
            // In drag mode any touch starts a drag at once, with no long press. Returning false
            // lets the view still handle the event.
            if (item.isDrag()) {
                recyclerViewItemTouchHelper.setDragEnable(true);
                mItemTouchHelper.startDrag(this);
            }
            return false;
        }
    }

    public void onClickDragActionEvent() {
        if (activity instanceof BackTitleBarContainerActivity) {
            String title = ((BackTitleBarContainerActivity) activity).getViewHandler().getTvTitleAction().getText().toString();
            // The title text tells which state the screen is in: if it already shows the OK text,
            // this tap confirms the order.
            if (context.getString(R.string.gugu_ada_btn_ok).equals(title)) {
                ((BackTitleBarContainerActivity) activity).showLoadingDialog();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mDataList.size(); i++) {
                    int comicId = mDataList.get(i).getComic_id();
                    // Joins the ids with commas and no comma after the last one: ids 7, 3, 9 give
                    // "7,3,9". A single item gives just its id, and an empty list gives "".
                    sb.append(mDataList.size() == 1 ? comicId : i == (mDataList.size() - 1) ? comicId : comicId + ",");
                }
                // The result comes back through onSortWorkComicApiSuccess or
                // onSortWorkComicApiError, and both close the loading dialog.
                mSortWorkComicApi.initData(planId + "", sb.toString());
            } else {
                ((BackTitleBarContainerActivity) activity).getViewHandler().getTvTitleAction().setText(context.getString(R.string.gugu_ada_btn_ok));
                // Marking every item draggable and then rebinding makes onTouch start drags and
                // onClick stop opening the reader.
                for (PlanListComicItem t : mDataList) {
                    t.setDrag(true);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefreshSuccess(List<PlanListComicItem> list) {
        // Clears and refills the list in place instead of replacing the reference, which the
        // caller and the touch callback share.
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
        pullToRefreshRecyclerView.setOnRefreshComplete();
        pullToRefreshRecyclerView.onFinishLoading(true,false);
    }

    public void setRecyclerView(PullToRefreshRecyclerView pullListView) {
        this.pullToRefreshRecyclerView = pullListView;
        recyclerView = pullListView.getRecyclerView();
        // Turns off swiping on the pull list and attaches the drag helper to the inner
        // RecyclerView, which startDrag needs.
        pullListView.setSwipeEnable(false);
        pullListView.onFinishLoading(false, false);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onSortWorkComicApiSuccess() {
        // On success the loading dialog is closed and the hosting activity is finished, so the
        // reordered list is not shown again.
        CreateUtils.trace(this, "onSortWorkComicApiSuccess()", context.getString(R.string.gugu_group_comic_sort_list));
        if (context instanceof BackTitleBarContainerActivity) {
            ((BackTitleBarContainerActivity) context).dismissLoadingDialog();
        }
        ((Activity) context).finish();
    }

    @Override
    public void onSortWorkComicApiError() {
        // On failure only the dialog closes; drag mode and the OK title stay, so the user can
        // confirm again.
        CreateUtils.trace(this, "onSortWorkComicApiError()", context.getString(R.string.gugu_group_comic_sort_list_failure));
        if (activity instanceof BackTitleBarContainerActivity) {
            ((BackTitleBarContainerActivity) activity).dismissLoadingDialog();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<PlanListComicItem> list) {
        // Pages are appended to the end, after the rows already loaded.
        mDataList.addAll(list);
        notifyDataSetChanged();
        pullToRefreshRecyclerView.setOnRefreshComplete();
        pullToRefreshRecyclerView.onFinishLoading(true,false);
        pullToRefreshRecyclerView.onFinishLoading(true,false);
    }

    @Override
    public void onNoMoreData() {
        pullToRefreshRecyclerView.onFinishLoading(false, false);
    }

    @Override
    public void onFail(String msg) {
        CreateUtils.trace(this, "load more comic club fail", context.getString(R.string.h5_load_failed));
        pullToRefreshRecyclerView.setOnRefreshComplete();
        pullToRefreshRecyclerView.onFinishLoading(true, false);
        pullToRefreshRecyclerView.onFinishLoading(true,false);
    }
}
