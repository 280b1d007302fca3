/*
 * Contract for lists with pull-to-refresh and load-more: refresh and loadMore report their page
 * through IListCallback. Running out of data is a separate signal from receiving data.
 */
package com.evneren.gugu.common.api.core.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IRefreshAndLoadMoreApiCallback<T> {
    /**
     * 下拉刷新
     */
    void refresh(IListCallback<T> iListCallback);

    /**
     * 加载更多
     */
    void loadMore(IListCallback<T> iListCallback);

    interface IListCallback<T> {
        void onRefreshDataSuccess(@Nullable T data);

        void onLoadMoreDataSuccess(@Nullable T data);

        void onNoMoreData();

        void onFailed(@NonNull String errorMsg);
    }
}
