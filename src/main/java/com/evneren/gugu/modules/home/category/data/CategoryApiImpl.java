/*
 * Loads categories from server endpoints: one standalone request for the top category list, and
 * one shared paging request for the paged category list. getCategoryFirstPage installs a listener
 * on the paging request and triggers a refresh, while getCategoryNextPage records its callback,
 * installs its own listener and triggers loadMore. In every path, a response flagged as successful
 * has the "list" member of its data parsed into Category objects. A response flagged as
 * unsuccessful reports its server message instead.
 */
package com.evneren.gugu.modules.home.category.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

import java.util.List;

public class CategoryApiImpl extends AbsApi implements CategoryApi {
    /**
     * One paging request serves both getCategoryFirstPage (refresh) and getCategoryNextPage
     * (loadMore); it is created once per instance against the comic_tags endpoint.
     */
    private PagingRequest mPagingRequest;
    /**
     * Callback of the most recent next-page call. getCategoryNextPage sets it, and the first-page
     * listener clears it once it hands that callback a load-more result or failure.
     */
    private ListCallback mNextPageCallback;

    public CategoryApiImpl(Activity activity) {
        super(activity);
        mPagingRequest = new PagingRequest(getActivity(), "?m=Api&c=Comic&a=comic_tags");
    }

    @Override
    public void getTopCategory(@NonNull final TopCategoryCallback callback) {
        // Standalone request rather than mPagingRequest, so fetching top categories never touches
        // the paging request's listener or state.
        Request.build("?m=Api&c=Comic&a=get_top_tag_list").setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A delivered response can still be flagged as failed; then the server
                        // message, not an exception, goes to onFailed.
                        if (result.isSuccess()) {
                            // The "list" member of the data object is serialized back to JSON text
                            // and then parsed into Category objects.
                            List<Category> categories = JSONHelper.getList(
                                    result.getData().getAsJsonObject().get("list").toString(),
                                    Category.class
                            );

                            TopCategory topCategory = new TopCategory();
                            topCategory.categories = categories;

                            callback.onTopCategoryReceived(topCategory);
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onFailed(msg);
                    }
                });
    }

    @Override
    public void getCategoryFirstPage(@NonNull final ListCallback callback) {
        // The page size is reapplied before every paged request, so a changed getPageSize takes
        // effect on the next call.
        mPagingRequest.setPageSize(getPageSize());
        // This listener forwards refresh results and failures. Load-more results and failures
        // reaching it go to the callback of the last next-page call.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    List<Category> categories = JSONHelper.getList(
                            result.getData().getAsJsonObject().get("list").toString(),
                            Category.class
                    );
                    callback.onListSuccess(categories);
                } else {
                    callback.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                // Take-and-clear: each pending next-page callback receives at most one load-more
                // result through this listener; with none pending, the result is dropped.
                ListCallback pending = mNextPageCallback;
                mNextPageCallback = null;
                if (pending == null) {
                    return;
                }
                if (result.isSuccess()) {
                    List<Category> categories = JSONHelper.getList(
                            result.getData().getAsJsonObject().get("list").toString(),
                            Category.class
                    );
                    pending.onListSuccess(categories);
                } else {
                    pending.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onFail(Exception e, String msg) {
                ListCallback pending = mNextPageCallback;
                // Example: with getTempPage() at 2 and a callback pending, the message goes to
                // that callback and the callback is cleared; at 1, or with none pending, it goes
                // to the first-page callback.
                if (mPagingRequest.getTempPage() > 1 && pending != null) {
                    mNextPageCallback = null;
                    pending.onFailed(msg);
                    return;
                }
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {
            }
        });
        mPagingRequest.refresh();
    }

    @Override
    public void getCategoryNextPage(@NonNull final ListCallback callback) {
        // Recorded before the new listener is installed so the first-page listener's routing can
        // still find it; this method itself never clears it.
        mNextPageCallback = callback;
        mPagingRequest.setPageSize(getPageSize());
        // Delivers load-more results straight to this call's callback; refresh results reaching
        // this listener are ignored, and any failure goes to the callback.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    List<Category> categories = JSONHelper.getList(
                            result.getData().getAsJsonObject().get("list").toString(),
                            Category.class
                    );
                    callback.onListSuccess(categories);
                } else {
                    callback.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
            }

            @Override
            public void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onStartRefresh() {
            }
        });
        mPagingRequest.loadMore();
    }

    @Override
    public int getPageSize() {
        // Fixed at 30 items per page and applied by both paged calls.
        return 30;
    }
}
