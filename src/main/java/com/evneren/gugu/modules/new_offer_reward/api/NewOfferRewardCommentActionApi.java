/*
 * Sends answer comments and comment likes with request method 1. In each case the server response
 * goes to the caller's callback.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.data.model.comment.CommentData;

/**
 * 新悬赏评论动作
 */

public class NewOfferRewardCommentActionApi {

    private static final String API_M = "Api";
    private static final String API_C = "Comment";
    //添加评论
    private static final String ADD_ANSWER_COMMENT = Request.constructApi(API_M, API_C, "add_answer_comment");
    //添加评论赞
    private static final String LIKE_ANSWER_COMMENT = Request.constructApi(API_M, API_C, "like_answer_comment");

    /**
     * All five fields are sent in the body exactly as given, under their own names.
     */
    public void addAnswerCommentRequest(String answer_id, String message, String reply_to, String obj_type, String obj_id, SingleTypeCallback<CommentData> callback) {
        Request.build(ADD_ANSWER_COMMENT)
                .setMethod(1)
                .addBodyParams("answer_id", answer_id)
                .addBodyParams("message", message)
                .addBodyParams("reply_to", reply_to)
                .addBodyParams("obj_type", obj_type)
                .addBodyParams("obj_id", obj_id)
                .setRequestCallback(callback)
                .sendRequest();
    }
    /**
     * The argument is sent under the key comment_id even though the parameter is named
     * question_id.
     */
    public void likeAnswerCommentRequest(final String question_id,StatusCallback callback){
        Request.build(LIKE_ANSWER_COMMENT)
                .setMethod(1)
                .addBodyParams("comment_id",question_id)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
