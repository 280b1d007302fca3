/*
 * Loads the official reward-question list page by page. getOffiRewardQuestionList installs a
 * parsing rule on the caller's refresh/load-more callback. It then builds a fresh PagingRequest
 * that reports to that same callback and sends the first request. getListFirst and getListNext
 * reuse that request, so they may only be called after getOffiRewardQuestionList.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardOfficialListVal;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardOfficialListApi;

import java.lang.reflect.Type;
import java.util.List;

public class NewOfferRewardOfficialListApi implements INewOfferRewardOfficialListApi {

    private static final String API_M = "Api";
    private static final String API_C = "RewardQuestion";
    /**
     * The endpoint is composed from the module name, controller name and action name.
     */
    private static final String GET_OFFI_REWARD_QUESTION_LIST = Request.constructApi(API_M, API_C, "get_offi_reward_question_list");
    /**
     * Null until getOffiRewardQuestionList runs; calling getListFirst or getListNext before then
     * throws a NullPointerException.
     */
    private PagingRequest mPagingRequest;

    @Override
    public void getOffiRewardQuestionList(SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardOfficialListVal>> singleTypeRefreshAndLoadMoreCallback) {
        // The rule is set before sendRequest, and it tells the callback how to turn each response
        // into a list and when paging should stop.
        singleTypeRefreshAndLoadMoreCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<NewOfferRewardOfficialListVal>>() {
            @Override
            public List<NewOfferRewardOfficialListVal> parseToTargetData(ApiResult response) {
                // The anonymous TypeToken subclass keeps the generic element type that Gson needs
                // to build list items.
                Type type = new TypeToken<List<NewOfferRewardOfficialListVal>>() {}.getType();
                // Items are read from the "offi_list" field of a successful response.
                return response.getSuccessList(type, "offi_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<NewOfferRewardOfficialListVal> imageTopicListEntities) {
                // Paging ends only on a null or empty page; a short but non-empty page still
                // allows another load-more.
                return (imageTopicListEntities == null || imageTopicListEntities.size() == 0);
            }
        });
        // Each call replaces any previous PagingRequest, so later refresh or loadMore calls act on
        // the newest one.
        mPagingRequest = new PagingRequest(null,GET_OFFI_REWARD_QUESTION_LIST);
        // Uses request method 0 and asks for 30 items per page.
        mPagingRequest.setMethod(0)
                .setPageSize(30)
                .setListener(singleTypeRefreshAndLoadMoreCallback)
                .sendRequest();

    }

    @Override
    public void getListFirst() {
        mPagingRequest.refresh();
    }

    @Override
    public void getListNext() {
        mPagingRequest.loadMore();
    }
}
