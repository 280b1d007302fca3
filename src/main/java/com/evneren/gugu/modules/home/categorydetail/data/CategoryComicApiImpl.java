/*
 * Loads one category's work list page by page, through a single PagingRequest that the two methods
 * share. Each call sets the page size and three query parameters, installs a new listener and then
 * triggers either refresh or loadMore. The response's data.list array is parsed into CategoryComic
 * objects and handed to the caller's ListCallback.
 */
package com.evneren.gugu.modules.home.categorydetail.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

public class CategoryComicApiImpl extends AbsApi implements CategoryComicApi {
    private static final String ACTION = "?m=Api&c=Comic&a=comic_classify";
    /**
     * One instance serves both the first-page and the next-page calls, so the paging position
     * lives here across calls.
     */
    private PagingRequest mPagingRequest;

    public CategoryComicApiImpl(Activity activity) {
        super(activity);
        mPagingRequest = new PagingRequest(getActivity(), ACTION);
    }

    @Override
    public int getPageSize() {
        // This size is sent with every request, and callers can read it to judge whether a page
        // came back full.
        return 20;
    }

    @Override
    public void getComicListFirstPage(String classifyId, int reqType, int filterId, @NonNull final ListCallback callback) {
        mPagingRequest.setPageSize(getPageSize());
        // The parameters are set again on every call, so a next-page request always carries the
        // current reqType and filterId, not the values from the first page.
        mPagingRequest.addUrlParams("tag_id", String.valueOf(classifyId));
        mPagingRequest.addUrlParams("obj_type", String.valueOf(filterId));
        mPagingRequest.addUrlParams("req_type", String.valueOf(reqType));
        // Each call replaces the listener, so only the callback from the latest call receives
        // results. Only the refresh branch is wired up here.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    // The list is taken from the "list" key of the data object, turned back into
                    // JSON text and parsed by JSONHelper into a CategoryComic list.
                    callback.onSuccess(JSONHelper.getList(response.getData().getAsJsonObject().get("list").toString(), CategoryComic.class));
                } else {
                    // A failure reported by the server goes to onFailed with the server's message
                    // text.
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
        mPagingRequest.addUrlParams("obj_type", String.valueOf(filterId));
        mPagingRequest.addUrlParams("req_type", String.valueOf(reqType));
        // Here only the load-more branch delivers data, because loadMore is what this call
        // triggers.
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
        // This fetches the page after the last one held by the shared mPagingRequest.
        mPagingRequest.loadMore();
    }
}
