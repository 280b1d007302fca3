/*
 * Loads the recommended list page by page through one PagingRequest bound to a fixed server
 * action. Each load call installs a new listener, which handles only its own kind of response:
 * refresh for the first page and load-more for later pages. The call then starts the request.
 * Successful results have their "list" field parsed into RecommendFollowVO objects and passed to
 * the callback given to that call.
 */
package com.evneren.gugu.modules.home.follower.recommend.data;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

import java.util.List;

/**
 * 推荐链接列表的api的具体实现
 */
@Deprecated
public class RecommendFollowApiImpl extends AbsApi implements RecommendFollowApi {
    private static final String ACTION = "?m=Api&c=HomePage&a=get_recommend_obj_list";

    private PagingRequest mPagingRequest;

    public RecommendFollowApiImpl(@Nullable Activity activity) {
        super(activity);

        // One request object serves both load methods; page size and listener are set later, on
        // each load.
        mPagingRequest = new PagingRequest(getActivity(), ACTION);
    }

    @Override
    public void loadFirstPageData(@NonNull final LoadCallback callback) {
        // Page size is set on every call from getPageSize, currently 30.
        mPagingRequest.setPageSize(getPageSize());
        // Replaces the listener from any earlier call; this one reacts only to refresh success and
        // to failures.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshSuccess(ApiResult data) {
                // A result flagged unsuccessful calls neither onSuccess nor onFailed.
                if (data.isSuccess()) {
                    // Reads data.list; a body whose data is {"list":[a,b,c]} yields three
                    // RecommendFollowVO objects.
                    JsonElement list = data.getData().getAsJsonObject().get("list");
                    List<RecommendFollowVO> followedVOList = JSONHelper.getList(list.toString(), RecommendFollowVO.class);
                    callback.onSuccess(followedVOList);
                }
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
            }

            @Override
            public void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {
            }
        });
        // The listener is set before refresh starts so the first-page response is handled by it.
        mPagingRequest.refresh();
    }

    @Override
    public void loadNextPageData(@NonNull final LoadCallback callback) {
        mPagingRequest.setPageSize(getPageSize());
        // Mirrors the first-page listener, but handles only load-more success and failures.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshSuccess(ApiResult data) {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
                if (data.isSuccess()) {
                    JsonElement list = data.getData().getAsJsonObject().get("list");
                    List<RecommendFollowVO> followedVOList = JSONHelper.getList(list.toString(), RecommendFollowVO.class);
                    // Hands the parsed page to the callback captured by this particular call.
                    callback.onSuccess(followedVOList);
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {
            }
        });
        // Starts fetching the following page with the listener just installed.
        mPagingRequest.loadMore();
    }

    @Override
    public int getPageSize() {
        // Fixed page length, applied to the request at the start of each load.
        return 30;
    }
}
