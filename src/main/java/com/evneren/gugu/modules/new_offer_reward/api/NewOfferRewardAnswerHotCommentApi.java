/*
 * Pages through an answer's hot comments, 30 at a time, with a FlowPageRequest.
 * getAnswerHotCommentList installs the parse and end rule, then starts the request and stores it.
 * After that, getCommentListFirst reloads from the start and getCommentListNext fetches the
 * following page.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.comment.domain.CommentListData;

/**
 * 新悬赏作品详情评论列表api
 */

public class NewOfferRewardAnswerHotCommentApi {

    private static final String API_M = "Api";
    //评论
    private static final String GET_ANSWER_HOT_COMMENT_LIST = Request.constructApi("Api", "Comment", "get_answer_hot_comment_list");

    private FlowPageRequest mFlowPageRequest;

    public void getAnswerHotCommentList(String answerId, IFlowPageLastID lastId, SingleTypeRefreshAndLoadMoreCallback<CommentListData> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(CommentListData.class);
            }
            @Override
            public boolean isNoMoreData(@Nullable CommentListData targetData) {
                // The list ends when the parsed data is null or holds no comments.
                return targetData == null || targetData.getComments().size() == 0;
            }
        });
        // Each call replaces the stored request, so refresh and load-more act on the latest answer
        // id and lastId.
        mFlowPageRequest = new FlowPageRequest(null, GET_ANSWER_HOT_COMMENT_LIST, lastId);
        mFlowPageRequest.setMethod(0)
                .addUrlParams("answer_id", answerId)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    public void getCommentListFirst() {
        // Valid only after getAnswerHotCommentList has stored a request.
        mFlowPageRequest.refresh();
    }

    public void getCommentListNext() {
        mFlowPageRequest.loadMore();
    }
}
