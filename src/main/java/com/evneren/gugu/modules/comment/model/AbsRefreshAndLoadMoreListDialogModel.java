/*
 * Base model for a paged list dialog. Subclasses fill dataList, and the item count and the data at
 * each position are read straight from it. The view, layout and size settings return neutral
 * defaults (zero or null) for subclasses to override. The presenter passed in through setPresenter
 * is kept, so subclasses can call back into the dialog after loading data.
 */
package com.evneren.gugu.modules.comment.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogData;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRefreshAndLoadMoreListDialogModel<T> implements IRefreshAndLoadMoreListDialogData {
    protected Context context;
    /**
     * Subclasses add loaded items here, and getItemCount and getItemData read it directly, so a
     * position is simply a list index.
     */
    protected List<T> dataList = new ArrayList<T>();

    protected IRefreshAndLoadMoreListDialogPresenter presenter;

    public AbsRefreshAndLoadMoreListDialogModel(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItemData(int position) {
        // A position outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException.
        return dataList.get(position);
    }

    @Override
    public void setPresenter(IRefreshAndLoadMoreListDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLimitSizeToGetMoreData() {
        // Thirty items per page by default, and the presenter passes this value on unchanged.
        return 30;
    }

    @Override
    public int getRecyclerViewBgColorRes() {
        return 0;
    }

    @Override
    public int getEmptyViewBgColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public View getHeadView() {
        return null;
    }

    @Override
    public View getFootView() {
        return null;
    }

    @Override
    public int getDialogWidthDp() {
        return 0;
    }

    @Override
    public int getDialogHeightDp() {
        return 0;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
