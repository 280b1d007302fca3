/*
 * Per-type rule for refresh and load-more: the T it parses is the value later judged for end of
 * data, and that value may be null.
 */
package com.evneren.gugu.common.api.core.interfaces;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.model.ApiResult;

public interface ISingleTypeRefreshAndLoadMoreDataRefRule<T> {
    T parseToTargetData(ApiResult result);//转换ApiResult到需要的返回对象
    boolean isNoMoreData(@Nullable T data);//转换后的数据判定是否已经没有更多了，避免多次请求，不用再下次请求
}
