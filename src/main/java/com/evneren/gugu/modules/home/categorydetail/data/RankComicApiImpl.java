/*
 * Implements the same paging contract as CategoryComicApiImpl, but against a different action and
 * with 30 items per page. Only tag_id is sent as a query parameter, so reqType and filterId are
 * accepted and then ignored. The single PagingRequest, the replaced listener and the parsing of
 * data.list work the same way as in the category version.
 */
package com.evneren.gugu.modules.home.categorydetail.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

// 排行榜
public class RankComicApiImpl extends AbsApi implements CategoryComicApi {
    private static final String ACTION = "?m=Api&c=Comic&a=get_hot_end_comics";
    /**
     * This is shared by the first-page and next-page calls, so the paging position carries over
     * from one call to the next.
     */
    private PagingRequest mPagingRequest;

    public RankComicApiImpl(Activity activity) {
        super(activity);
        mPagingRequest = new PagingRequest(getActivity(), ACTION);
    }

    @Override
    public int getPageSize() {
        // This is larger than the category list's page size of 20.
        return 30;
    }

    @Override
    public void getComicListFirstPage(String classifyId, int reqType, int filterId, @NonNull final ListCallback callback) {
        mPagingRequest.setPageSize(getPageSize());
        // Only the category id is sent, and the reqType and filterId arguments are never used.
        mPagingRequest.addUrlParams("tag_id", String.valueOf(classifyId));
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    // The data.list array is parsed into CategoryComic objects for the caller.
                    callback.onSuccess(JSONHelper.getList(response.getData().getAsJsonObject().get("list").toString(), CategoryComic.class));
                } else {
                    callback.onFailed(response.getMessage().getMessage());
                }
            }

            @Override
            public void onFail(Exception error, String message) {
                callback.onFailed(message);
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onLoadMoreSuccess(ApiResult response) {
            }

            @Override
            public void onFinally() {
            }
        });
        mPagingRequest.refresh();
    }

    @Override
    public void getComicListNextPage(String classifyId, int reqType, int filterId, @NonNull final ListCallback callback) {
        mPagingRequest.setPageSize(getPageSize());
        mPagingRequest.addUrlParams("tag_id", String.valueOf(classifyId));
        // The new listener replaces the one that getComicListFirstPage installed.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshSuccess(ApiResult response) {
            }

            @Override
            public void onFail(Exception error, String message) {
                callback.onFailed(message);
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onLoadMoreSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    callback.onSuccess(JSONHelper.getList(response.getData().getAsJsonObject().get("list").toString(), CategoryComic.class));
                } else {
                    callback.onFailed(response.getMessage().getMessage());
                }
            }

            @Override
            public void onFinally() {
            }
        });
        // This continues from the page position held by the shared mPagingRequest.
        mPagingRequest.loadMore();
    }
}
