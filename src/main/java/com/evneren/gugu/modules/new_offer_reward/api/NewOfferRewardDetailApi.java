/*
 * Implements INewOfferRewardDetailApi. It fetches a reward question's details and pages its answer
 * list, 30 per page, with a PagingRequest. getAnswerList installs the parse and end rule, then
 * starts the request and keeps it. getAnswerListFirst and getAnswerListNext only act on that
 * stored request, so they need getAnswerList to run first.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardDetailApi;

import java.util.List;

/**
 * 新悬赏详情
 */

public class NewOfferRewardDetailApi implements INewOfferRewardDetailApi {

    private static final String API_M = "Api";
    private static final String API_C = "RewardQuestion";
    //悬赏详情
    private static final String GET_REWARD_QUESTION_INFO = Request.constructApi(API_M, API_C, "get_reward_question_info");
    //回答列表
    private static final String GET_ANSWER_LIST = Request.constructApi(API_M, API_C, "get_answer_list");
    /**
     * Holds a PagingRequest, not a FlowPageRequest, so no last id is involved. It is null until
     * getAnswerList runs.
     */
    private PagingRequest mFlowPageRequest;

    @Override
    public void getRewardQuestionInfo(String rewardQuestionId, SingleTypeCallback<NewOfferRewardQuestionInfoVal> callback) {
        Request.build(GET_REWARD_QUESTION_INFO)
                .setMethod(0)
                .addUrlParams("reward_question_id", rewardQuestionId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    @Override
    public void getAnswerList(String rewardQuestionId, SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<NewOfferRewardAnswers>>() {
            @Override
            public List<NewOfferRewardAnswers> parseToTargetData(ApiResult apiResult) {
                // Answers are read from the "answers" key, and the TypeToken keeps the generic
                // list type for Gson.
                return apiResult.getSuccessList(new TypeToken<List<NewOfferRewardAnswers>>() {}.getType(),"answers");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<NewOfferRewardAnswers> targetData) {
                // Paging stops on a null or empty page.
                return targetData == null || targetData.size() == 0;
            }
        });
        mFlowPageRequest = new PagingRequest(null, GET_ANSWER_LIST);
        mFlowPageRequest.setMethod(0)
                .addUrlParams("reward_question_id", rewardQuestionId)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    @Override
    public void getAnswerListFirst() {
        // Reloads the answer list from its first page.
        mFlowPageRequest.refresh();
    }

    @Override
    public void getAnswerListNext() {
        // Requests the next page of the answer list.
        mFlowPageRequest.loadMore();
    }
}
