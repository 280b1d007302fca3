/*
 * Callbacks for refresh and load-more of type T: start, success, failure with exception and
 * message, final hook.
 */
package com.evneren.gugu.common.api.core.interfaces;

public interface IRefreshAndLoadMoreData<T> {
    void onStartRefresh();
    void onStartLoadMore();
    void onRefreshSuccess(T data);
    void onLoadMoreSuccess(T data);
    void onFail(Exception e, String errorMsg);
    void onFinally();
}
