/*
 * Keeps the loaded items, an init flag, an updating flag and a load-more gate for one menu page.
 * onRefresh and onLoadMore only set the flags. Results arrive through the success, no-more-data
 * and failure callbacks, and each of these clears the updating flag and passes this model to the
 * presenter.
 */
package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of T behind one sp-DIY menu page. Subclasses send the requests in onRefresh and
 * onLoadMore (after calling super) and receive the answers through IRefreshAndLoadMoreList; each
 * answer ends the update and tells the presenter to redraw.
 */
public abstract class AbsResMenuModel<T> implements ISpResMenuModel, IRefreshAndLoadMoreList<T> {

    /**
     * A refresh replaces the contents and a load more appends to them; subclasses can read it
     * directly.
     */
    protected final List<T> dataList = new ArrayList<>();
    protected final int sex;
    /**
     * Cleared by onNoMoreData and set again by onRefresh or reset. While it is false, onLoadMore
     * does not raise isUpdatingData.
     */
    protected boolean isLoadMoreEnable = true;
    /**
     * Set by the first successful refresh, even an empty one, and cleared again by reset.
     */
    private boolean isInit;
    private boolean isUpdatingData;
    private ISpResMenuModel parent;
    private ISpDIYMenuPresenter presenter;

    public AbsResMenuModel(int sex) {
        this.sex = sex;
    }

    @Override
    public void setSpDIYMenuPresenter(ISpDIYMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ISpResMenuModel getParent() {
        return parent;
    }

    @Override
    public void setParent(ISpResMenuModel parent) {
        this.parent = parent;
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public boolean isUpdatingData() {
        return isUpdatingData;
    }

    @Override
    public void onRefresh() {
        isUpdatingData = true;
        isLoadMoreEnable = true;
    }

    @Override
    public void onLoadMore() {
        // Raises the updating flag only while more pages may exist. After onNoMoreData the flag is
        // left as it was.
        if (isLoadMoreEnable) {
            isUpdatingData = true;
        }
    }

    @Override
    public void reset() {
        // Leaves isUpdatingData alone, so an answer already under way still clears it and triggers
        // a redraw.
        dataList.clear();
        isInit = false;
        isLoadMoreEnable = true;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to getItemCount()-1.
        return dataList.get(position);
    }

    @Override
    public int getSex() {
        return sex;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemNum(int position) {
        // Always 0 at this level; subclasses can override it.
        return 0;
    }

    @Override
    public void onRefreshSuccess(List<T> newData) {
        // Cleared first so that a refresh replaces the list. A null answer leaves the list empty
        // but still marks the page as initialised.
        dataList.clear();
        if (newData != null) {
            dataList.addAll(newData);
        }
        isInit = true;
        finishUpdate();
    }

    @Override
    public void onLoadMoreSuccess(List<T> moreData) {
        if (moreData != null) {
            dataList.addAll(moreData);
        }
        finishUpdate();
    }

    @Override
    public void onNoMoreData() {
        // Closes load more until the next onRefresh or reset.
        isLoadMoreEnable = false;
        finishUpdate();
    }

    @Override
    public void onFail(String errorMsg) {
        // The message is not used. The list stays as it was, and only the update is ended.
        finishUpdate();
    }

    private void finishUpdate() {
        // The flag is cleared before the presenter is called, so the presenter sees the model as
        // idle. With no presenter set, the update still ends, just without a redraw.
        isUpdatingData = false;
        if (presenter != null) {
            presenter.onRefresh(this);
        }
    }
}
