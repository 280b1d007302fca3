package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;

/**
 * One page of the sp-DIY menu: its items, its paging state and the page it was opened from.
 */
public interface ISpResMenuModel extends IViewData {

    void setSpDIYMenuPresenter(ISpDIYMenuPresenter presenter);

    ISpResMenuModel getParent();

    void setParent(ISpResMenuModel parent);

    /**
     * True once the first page has arrived.
     */
    boolean isInit();

    /**
     * True while a request is in flight.
     */
    boolean isUpdatingData();

    void onRefresh();

    void onLoadMore();

    /**
     * Drops the loaded items, so the next visit loads again.
     */
    void reset();

    Object getItem(int position);

    int getSex();
}
