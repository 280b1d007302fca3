/*
 * Loads a question's answers as two separate paged lists, each 30 per page. Hot answers use a
 * PagingRequest, and newest answers use a FlowPageRequest driven by lastId. Each get method
 * installs its own rule and keeps its own request, so the matching First and Next methods work
 * only after it and never affect the other list. Both lists parse the "answers" array and stop on
 * null or empty data.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;

import java.util.List;

/**
 * 新悬赏回答列表
 */

public class NewOfferRewardAnswerListApi {

    private static final String API_M = "Api";
    private static final String API_C = "RewardQuestion";
    //最新回答列表
    private static final String GET_NEW_ANSWER_LIST = Request.constructApi(API_M, API_C, "get_new_answer_list");
    //热门回答列表
    private static final String GET_HOT_ANSWER_LIST = Request.constructApi(API_M, API_C, "get_hot_answer_list");

    /**
     * Set by getNewList and used by getNewListFirst and getNewListNext.
     */
    private FlowPageRequest mNewPageRequest;
    /**
     * Set by getHotList and used by getHotListFirst and getHotListNext.
     */
    private PagingRequest mHotPageRequest;

    public void getHotList(String questionID, SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<NewOfferRewardAnswers>>() {
            @Override
            public List<NewOfferRewardAnswers> parseToTargetData(ApiResult apiResult) {
                // The anonymous TypeToken subclass keeps the full List<NewOfferRewardAnswers> type
                // at runtime for Gson. "answers" is the key read from the success data.
                return apiResult.getSuccessList(new TypeToken<List<NewOfferRewardAnswers>>() {}.getType(),"answers");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<NewOfferRewardAnswers> targetData) {
                return targetData == null || targetData.size() == 0;
            }
        });
        // A PagingRequest takes no last-id argument, unlike the FlowPageRequest used for the
        // newest list.
        mHotPageRequest = new PagingRequest(null, GET_HOT_ANSWER_LIST);
        mHotPageRequest.setMethod(0)
                .addUrlParams("reward_question_id", questionID)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }
    public void getHotListFirst() {
        // Reloads the hot list from its first page.
        mHotPageRequest.refresh();
    }

    public void getHotListNext() {
        mHotPageRequest.loadMore();
    }

    public void getNewList(String questionID, IFlowPageLastID lastId, SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<NewOfferRewardAnswers>>() {
            @Override
            public List<NewOfferRewardAnswers> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<NewOfferRewardAnswers>>() {}.getType(),"answers");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<NewOfferRewardAnswers> targetData) {
                return targetData == null || targetData.size() == 0;
            }
        });
        // The paging position of the newest list comes from the caller's lastId.
        mNewPageRequest = new FlowPageRequest(null, GET_NEW_ANSWER_LIST, lastId);
        mNewPageRequest.setMethod(0)
                .addUrlParams("reward_question_id", questionID)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    public void getNewListFirst() {
        mNewPageRequest.refresh();
    }

    public void getNewListNext() {
        // Fetches the next page of the newest list stored by getNewList.
        mNewPageRequest.loadMore();
    }
}
