/*
 * Loads the followed list page by page through a PagingRequest bound to one server action, 30
 * items per page. A single listener, installed in the constructor, parses the "list" field of each
 * successful result into FollowedVO objects. It forwards them to whichever callback was stored
 * most recently. Both load methods store their callback before starting the request, so the last
 * caller receives any pending result.
 */
package com.evneren.gugu.modules.home.follower.followed.data;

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
 * 关注的人的列表api的具体实现
 * <p>
 * 对应放{@link FollowedListApi}的具体实现
 */

@Deprecated
public class FollowedListApiImpl extends AbsApi implements FollowedListApi {
    public static final int PAGE_SIZE = 30;
    private static final String ACTION = "?m=Api&c=HomePage&a=get_follow_obj_list";

    private PagingRequest mPagingRequest;

    /**
     * Shared by refresh and load-more responses and replaced on each load call; it stays null
     * until the first load, and the listener checks for that.
     */
    private LoadCallback mCallback;

    public FollowedListApiImpl(@Nullable Activity activity) {
        super(activity);

        mPagingRequest = new PagingRequest(getActivity(), ACTION);
        mPagingRequest.setPageSize(PAGE_SIZE);
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult data) {
                // A result that arrives but reports failure triggers neither onSuccess nor
                // onFailed, so the callback hears nothing in that case.
                if (data.isSuccess() && mCallback != null) {
                    // Reads data.list; a body whose data is {"list":[a,b]} yields two FollowedVO
                    // objects.
                    JsonElement list = data.getData().getAsJsonObject().get("list");
                    List<FollowedVO> followedVOList = JSONHelper.getList(list.toString(), FollowedVO.class);
                    mCallback.onSuccess(followedVOList);
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
                if (data.isSuccess() && mCallback != null) {
                    JsonElement list = data.getData().getAsJsonObject().get("list");
                    List<FollowedVO> followedVOList = JSONHelper.getList(list.toString(), FollowedVO.class);
                    mCallback.onSuccess(followedVOList);
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Request failures reach onFailed with the request's message, if a callback has
                // been set.
                if (mCallback != null) {
                    mCallback.onFailed(msg);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    @Override
    public void loadFirstPageData(@NonNull LoadCallback callback) {
        // Stored before refresh starts so the response is delivered to this caller.
        mCallback = callback;
        mPagingRequest.refresh();
    }

    @Override
    public void loadNextPageData(@NonNull LoadCallback callback) {
        mCallback = callback;
        // Same order as the first page, with loadMore asking for the following page.
        mPagingRequest.loadMore();
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }
}
