/*
 * Callbacks ListMvpPresenter uses to show loading indicators, errors and end-of-list states, and
 * to replace or append list rows.
 */
package com.evneren.lib.app.mvp;

import java.util.List;

public interface ListMvpView<DATA> extends MvpView {

    void showRefreshError(String msg);

    void showRefreshNoData();

    void showLoadMoreError(String msg);

    void showLoadMoreNoData();

    void setRefreshing(boolean isRefreshing);

    void setLoadingMore(boolean isLoadingMore);

    void setLoadingDialog(boolean isLoadingDialog);

    void setEnableLoadMore(boolean enableLoadMore);

    void appendData(List<DATA> data);

    void resetData(List<DATA> data);

}
