/*
 * List paging callbacks: refreshed items, appended items, end of data, and failure message.
 */
package com.evneren.gugu.common.api.core.interfaces;

import java.util.List;

public interface IRefreshAndLoadMoreList<T> {
    void onRefreshSuccess(List<T> newData);
    void onLoadMoreSuccess(List<T> moreData);
    void onNoMoreData();
    void onFail(String errorMsg);
}
