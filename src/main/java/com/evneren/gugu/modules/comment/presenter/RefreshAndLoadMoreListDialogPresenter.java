/*
 * Presenter for a list dialog with pull-to-refresh and load-more that links a data model to a
 * RefreshAndLoadMoreListDialog. It registers itself with the model and passes itself to the
 * dialog. Requests from the dialog for views, sizes, items and refresh or load-more events go to
 * the model, with defaults filled in when the model gives no layout manager or divider. Calls
 * about load results, empty state and item changes go to the dialog. newInstance only builds the
 * presenter and does not show the dialog.
 */
package com.evneren.gugu.modules.comment.presenter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.comment.adapter.RefreshAndLoadMoreListAdapter;
import com.evneren.gugu.modules.comment.dialog.RefreshAndLoadMoreListDialog;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialog;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogData;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogPresenter;

/**
 * desc ： 集成上拉加载更多、下拉刷新 的列表弹窗 逻辑层
 */

public class RefreshAndLoadMoreListDialogPresenter implements IRefreshAndLoadMoreListDialogPresenter {

    private Context context;
    private IRefreshAndLoadMoreListDialogData model;
    private IRefreshAndLoadMoreListDialog dialog;

    /**
     * new实例
     * @param context 上下文
     * @param model 提供数据的model
     * @return  返回RefreshAndLoadMoreListDialogPresenter
     */
    public static RefreshAndLoadMoreListDialogPresenter newInstance(Context context, IRefreshAndLoadMoreListDialogData model){
        RefreshAndLoadMoreListDialogPresenter presenter = new RefreshAndLoadMoreListDialogPresenter(context, model);
        return presenter;
    }

    /**
     * 私有的构造函数，防止外部直接new类
     * @param context
     * @param model
     */
    private RefreshAndLoadMoreListDialogPresenter(Context context, IRefreshAndLoadMoreListDialogData model){
        this.context = context;
        this.model = model;
        // The model receives this presenter before the dialog is constructed, so it can report
        // results through refreshDataFail, finishRefreshData and the other dialog-side methods
        // below.
        model.setPresenter(this);
        dialog = new RefreshAndLoadMoreListDialog(context, this);
    }

    //----start---  model层数据的获取方法---------------------------------------------------------------------------------

    @Override
    public View getHeadView() {
        return model.getHeadView();
    }

    @Override
    public View getFootView() {
        return model.getFootView();
    }

    @Override
    public int getDialogWidthDp() {
        return model.getDialogWidthDp();
    }

    @Override
    public int getDialogHeightDp() {
        return model.getDialogHeightDp();
    }

    @Override
    public int getDialogGravity() {
        return model.getDialogGravity();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // A null from the model means no custom layout, and a new vertical, non-reversed
        // LinearLayoutManager is created on each such call.
        RecyclerView.LayoutManager layoutManager = model.getLayoutManager();
        if(layoutManager != null)
            return layoutManager;

        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        RecyclerView.ItemDecoration divider = model.getDivider();
        if(divider == null){
            divider = new RecyclerView.ItemDecoration() {
                // Converted from 0.5 dp once, when the decoration is created. At a screen density
                // of 2.0 this is 0.5 × 2 = 1 pixel.
                int dividerHeight = ScreenUtil.dpToPx(0.5f);
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only a bottom offset is reserved under each item. No onDraw is overridden,
                    // so the gap of dividerHeight shows whatever lies behind the items.
                    outRect.set(0, 0, 0, dividerHeight);
                }
            };
        }

        return divider;
    }

    @Override
    public int getLimitSizeToGetMoreData() {
        // Passed through unchanged, which gives 30 with the base model.
        return model.getLimitSizeToGetMoreData();
    }

    @Override
    public int getItemViewType(int position) {
        return model.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return model.getItemCount();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return model.getItemLayoutRes(viewType);
    }

    @Override
    public Object getItemData(int position) {
        // The item is returned as Object, so the item holder has to cast it to the model's element
        // type.
        return model.getItemData(position);
    }

    @Override
    public RefreshAndLoadMoreListAdapter.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return model.getItemHolder(itemView, viewType);
    }

    @Override
    public void onRefresh() {
        // The model decides how data is fetched, and it can report back through finishRefreshData,
        // refreshDataFail or finishLoadMoreData below.
        model.onRefresh();
    }

    @Override
    public void onLoadMore() {
        model.onLoadMore();
    }

    @Override
    public int getRecyclerViewBgColorRes() {
        return model.getRecyclerViewBgColorRes();
    }

    @Override
    public int getEmptyViewBgColorRes() {
        return model.getEmptyViewBgColorRes();
    }

    //----end---  model层数据的获取方法---------------------------------------------------------------------------------



    //----start---  dialog层数据的设置方法---------------------------------------------------------------------------------

    @Override
    public void refreshDataFail() {
        // From here on each call goes straight to the dialog, which the model reaches only through
        // the presenter reference it was given in the constructor.
        dialog.refreshDataFail();
    }

    @Override
    public void finishRefreshData() {
        dialog.finishRefreshData();
    }

    @Override
    public void finishLoadMoreData() {
        dialog.finishLoadMoreData();
    }

    @Override
    public void emptyData(int resId, int color) {
        dialog.emptyData(resId, color);
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        dialog.setRefreshEnable(refreshEnable);
    }

    @Override
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        dialog.setLoadMoreEnable(loadMoreEnable);
    }

    @Override
    public void notifyItemChanged(int position) {
        dialog.notifyItemChanged(position);
    }

    @Override
    public void notifyDataSetChanged() {
        dialog.notifyDataSetChanged();
    }

    //----end---  dialog层数据的设置方法-----------------------------------------------------------------------------------

    @Override
    public void onDismiss() {
        // Dismissal is delegated to the dialog, and the presenter keeps no state of its own to
        // reset.
        dialog.onDismiss();
    }

    @Override
    public void setPresenter(IRefreshAndLoadMoreListDialogPresenter presenter) {

    }


}
