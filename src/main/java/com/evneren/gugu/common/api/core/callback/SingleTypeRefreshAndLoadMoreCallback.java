/*
 * Adapts paged ApiResult callbacks to typed data. A rule parses each page into T and decides
 * whether the end has been reached. On both refresh and load-more, the data is delivered first and
 * onNoMoreData follows when the rule says so. setRule must be called before the first success, or
 * a RuntimeException is thrown. The start, finally and fail hooks do nothing unless overridden.
 */
package com.evneren.gugu.common.api.core.callback;

import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;

public abstract class SingleTypeRefreshAndLoadMoreCallback<T> implements IRefreshAndLoadMoreData<ApiResult> {
    private ISingleTypeRefreshAndLoadMoreDataRefRule<T> rule;

    @Override
    public final void onRefreshSuccess(ApiResult result) {
        if (rule == null) {
            throw new RuntimeException("You should provide a SingleTypeRefreshAndLoadMoreDataRefRule");
        }
        T data = rule.parseToTargetData(result);
        onRefreshDataSuccess(data);
        // Runs after the data is delivered, so the subclass shows the last page before it learns
        // there are no more.
        if (rule.isNoMoreData(data)) {
            onNoMoreData();
        }
    }

    @Override
    public final void onLoadMoreSuccess(ApiResult result) {
        if (rule == null) {
            throw new RuntimeException("You should provide a SingleTypeRefreshAndLoadMoreDataRefRule");
        }
        T data = rule.parseToTargetData(result);
        onLoadMoreDataSuccess(data);
        if (rule.isNoMoreData(data)) {
            onNoMoreData();
        }
    }

    @Override
    public void onStartRefresh() {
    }

    @Override
    public void onStartLoadMore() {
    }

    @Override
    public void onFinally() {

    }

    @Override
    public void onFail(Exception e, String errorMsg) {

    }

    protected abstract void onRefreshDataSuccess(T data);

    protected abstract void onLoadMoreDataSuccess(T data);

    protected abstract void onNoMoreData();

    public void setRule(ISingleTypeRefreshAndLoadMoreDataRefRule<T> rule) {
        this.rule = rule;
    }
}
