/*
 * Implements NewestApi on one shared FlowPageRequest that posts to a fixed action path. Each load
 * first stores the cursor in mLastTime. It then reapplies the page size, the "last_time" key name
 * and the cursor supplier, and installs a new listener tied to the caller's callback. Finally it
 * calls refresh or loadMore. The request reads the cursor through mFlowPageLastID, so the field
 * has to be set before the request is fired.
 */
package com.evneren.gugu.modules.home.newest.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

public class NewestApiImpl extends AbsApi implements NewestApi {
    private static final String ACTION = "?m=Api&c=HomePage&a=get_new_content_list";
    /**
     * The cursor value sent under "last_time"; null for the first page.
     */
    private String mLastTime = null;
    /**
     * The supplier reads the field when it is called, not when it is built, so later changes to
     * mLastTime reach the request.
     */
    private final IFlowPageLastID mFlowPageLastID = new IFlowPageLastID() {
        @Override
        public String getLastID() {
            return mLastTime;
        }
    };
    private FlowPageRequest mPagingRequest;

    public NewestApiImpl(Activity activity) {
        super(activity);
        mPagingRequest = new FlowPageRequest(getActivity(), ACTION, mFlowPageLastID);
    }

    @Override
    public void loadFirstPageData(@NonNull final LoadCallback callback) {
        // Clears the cursor so the first page is requested without the previous position.
        mLastTime = null;
        mPagingRequest.setPageSize(getPageSize());
        mPagingRequest.setLastIDKeyName("last_time");
        mPagingRequest.setLastIDRul(mFlowPageLastID);
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                // The page sits under data.list; that element is turned back into a JSON string
                // and parsed into NewestVO objects.
                if (result.isSuccess()) {
                    callback.onSuccess(JSONHelper.getList(
                            result.getData().getAsJsonObject().get("list").toString(),
                            NewestVO.class));
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {

            }
        });
        mPagingRequest.refresh();
    }

    @Override
    public void loadNextPageData(@NonNull String lastId, @NonNull final LoadCallback callback) {
        // The caller's cursor is stored before loadMore so the supplier returns it when the
        // request is built.
        mLastTime = lastId;
        mPagingRequest.setPageSize(getPageSize());
        mPagingRequest.setLastIDKeyName("last_time");
        mPagingRequest.setLastIDRul(mFlowPageLastID);
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {

            }

            @Override
            public void onFail(Exception e, String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                // Success for this path arrives through the load-more callback, matching the
                // loadMore call below; the first-page listener handles refresh success instead.
                if (result.isSuccess()) {
                    callback.onSuccess(JSONHelper.getList(
                            result.getData().getAsJsonObject().get("list").toString(),
                            NewestVO.class));
                }
            }
        });
        mPagingRequest.loadMore();
    }

    @Override
    public int getPageSize() {
        // The presenter compares each page's size with this value to decide whether more pages may
        // follow.
        return 50;
    }
}
