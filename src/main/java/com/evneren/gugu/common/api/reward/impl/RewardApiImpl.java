/*
 * Fetches pages of square reward questions through one PagingRequest kept for the object's
 * lifetime. Each call adds the type and sort parameters, sets the page size and installs a new
 * listener. The listener either parses the "list" field into Reward objects or passes on a failure
 * message, and the call then refreshes or loads more. The page number is never sent; it only
 * chooses between refresh and loadMore, so the paging position is kept inside PagingRequest.
 */
package com.evneren.gugu.common.api.reward.impl;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.reward.RewardApi;
import com.evneren.gugu.modules.home.square.reward.data.Reward;

import java.util.List;

public class RewardApiImpl implements RewardApi {

    private PagingRequest mPagingRequest;
    private static final String LIST_ACTION = "?m=Api&c=RewardQuestion&a=get_square_reward_question_list";


    public RewardApiImpl() {
        mPagingRequest = new PagingRequest(null, LIST_ACTION);
    }

    @Override
    public void getRewardByPage(int page, int type, int sortType, @NonNull final ListCallBack callBack) {

        mPagingRequest.addUrlParams("type", String.valueOf(type));
        mPagingRequest.addUrlParams("sort_type", String.valueOf(sortType));
        mPagingRequest.setPageSize(getPageSize());

        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    // Success hands back the parsed "list" field, and a server-side failure passes
                    // the result's message text to onFailed.
                    List<Reward> list = result.getSuccessList(new TypeToken<List<Reward>>() {
                    }.getType(), "list");
                    callBack.onListSuccess(list);
                } else {
                    callBack.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    List<Reward> list = result.getSuccessList(new TypeToken<List<Reward>>() {
                    }.getType(), "list");
                    callBack.onListSuccess(list);
                } else {
                    callBack.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onFail(Exception e, String why) {
                // Request failures forward the listener's reason text as it is.
                callBack.onFailed(why);
            }

            @Override
            public void onFinally() {

            }
        });

        // Page 1 restarts from the first page. Any other value, including 0 or a negative number,
        // continues from wherever PagingRequest stopped.
        if (page == 1) {
            mPagingRequest.refresh();
        } else {
            mPagingRequest.loadMore();
        }
    }

    /**
     * Every page asks for 30 entries.
     */
    private int getPageSize() {
        return 30;
    }
}
