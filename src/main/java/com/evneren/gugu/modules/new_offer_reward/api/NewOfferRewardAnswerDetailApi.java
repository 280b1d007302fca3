/*
 * Implements INewOfferRewardAnswerDetailApi with method-0 requests. It fetches an answer's
 * details, its hot comments capped at 5, and a paged list of its newest comments.
 * getAnswerNewCommentList first installs a parse and end-of-list rule on the callback, then builds
 * a FlowPageRequest from lastId and keeps it in mFlowPageRequest. getAnswerCommentListNext
 * continues that stored request, so it must be called only after getAnswerNewCommentList.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswersInfoVal;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardAnswerDetailApi;

/**
 * 新悬赏作品详情
 */

public class NewOfferRewardAnswerDetailApi implements INewOfferRewardAnswerDetailApi {

    private static final String API_M = "Api";
    private static final String API_C = "RewardQuestion";
    //作品详情
    private static final String GET_ANSWER_INFO = Request.constructApi(API_M, API_C, "get_answer_info");
    //评论
    private static final String GET_ANSWER_HOT_COMMENT_LIST = Request.constructApi("Api", "Comment", "get_answer_hot_comment_list");
    //评论
    private static final String GET_ANSWER_NEW_COMMENT_LIST = Request.constructApi("Api", "Comment", "get_answer_new_comment_list");

    /**
     * Null until getAnswerNewCommentList runs, and replaced by each later call.
     */
    private FlowPageRequest mFlowPageRequest;

    @Override
    public void getAnswerInfo(String answerId, SingleTypeCallback<NewOfferRewardAnswersInfoVal> callback) {
        Request.build(GET_ANSWER_INFO)
                .setMethod(0)
                .addUrlParams("answer_id", answerId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    @Override
    public void getAnswerHotCommentList(String answerId, SingleTypeCallback<CommentListData> callback) {
        Request.build(GET_ANSWER_HOT_COMMENT_LIST)
                .setMethod(0)
                .addUrlParams("answer_id", answerId)
                .addUrlParams("pagesize", "5")
                .setRequestCallback(callback)
                .sendRequest();
    }

    @Override
    public void getAnswerNewCommentList(String answerId, IFlowPageLastID lastId, SingleTypeRefreshAndLoadMoreCallback<CommentListData> callback) {
        // The rule is set before sending, so the callback can already parse the first response.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(CommentListData.class);
            }
            @Override
            public boolean isNoMoreData(@Nullable CommentListData targetData) {
                // Paging stops when the parsed data is null or has an empty comment list.
                return targetData == null || targetData.getComments().size() == 0;
            }
        });
        mFlowPageRequest = new FlowPageRequest(null, GET_ANSWER_NEW_COMMENT_LIST, lastId);
        // Pages hold 30 comments, and the paging position comes from lastId.
        mFlowPageRequest.setMethod(0)
                .addUrlParams("answer_id", answerId)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    @Override
    public void getAnswerCommentListNext() {
        // Continues the request stored by getAnswerNewCommentList with the next page.
        mFlowPageRequest.loadMore();
    }
}
