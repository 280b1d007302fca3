/*
 * Sends a new comment or reply on a post to the add_post_comment_reply endpoint, reusing one
 * request object per instance. A flag blocks a second send until the first one finishes. Each send
 * rebuilds the body from a PostCommentData. On success it may raise an attention value for the
 * current router target, then tells the callback whether a reply or a top-level comment went
 * through.
 */
package com.evneren.gugu.modules.comment.api;

import android.text.TextUtils;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;

/**
 * 帖子评论
 */
public class CommentPostApi {
    /**
     * Built on the first send and reused afterwards, so a body param from an earlier send stays
     * unless it is overwritten or removed below.
     */
    private Request CSCommentAddRequest;
    /**
     * True while a send is in flight: set before sending, and cleared in both onSuccess and
     * onFail.
     */
    private boolean comicScriptCommentClickFlag;

    private static final String API_M = "Api";
    private static final String API_C = "Comment";

    /** API: 添加回复/评论 */
    private static final String ADD_POST_COMMENT_REPLY = Request.constructApi(API_M, API_C, "add_post_comment_reply");

    /**
     * 添加评论
     */
    public void comicScriptAddComment(final PostCommentData postData, final IBlogCommentCallback callback) {
        String id = postData.getID();
        final String message = postData.getMessage();
        final String replyCommentID = postData.getReplyID();
        int vipObjType = postData.getVipObjType();
        String vipObjID = postData.getVipObjID();
        // A call made while the previous request is still pending returns without sending and
        // without calling the callback.
        if (comicScriptCommentClickFlag) {
            return;
        }
        comicScriptCommentClickFlag = true;
        if (CSCommentAddRequest == null) {
            CSCommentAddRequest = Request.build(ADD_POST_COMMENT_REPLY);
        }
        // The callback is replaced on every send so that the closures see this call's
        // replyCommentID and callback.
        CSCommentAddRequest.setRequestCallback(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult rs) {
                comicScriptCommentClickFlag = false;
                if (rs.isSuccess()) {
                    // Runs only when the router holds a valid target; the returned stream is
                    // subscribed with no handlers, so its outcome is not reported.
                    if (GZQRouter.getInstance().isValid()) {
                        RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter
                                .getInstance().getTarget()).subscribe();
                    }
                    // A non-empty reply ID goes to onReplySuccess; a null or empty one goes to
                    // onCommentSuccess.
                    if (!TextUtils.isEmpty(replyCommentID)) {
                        callback.onReplySuccess(rs);
                    } else {
                        callback.onCommentSuccess(rs);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                comicScriptCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, msg);
                }
            }
        });
        CSCommentAddRequest.addBodyParams("post_comment_id", id);
        CSCommentAddRequest.addBodyParams("message", message);
        // Because the request object is reused, reply_to is removed when empty so that a reply
        // target from an earlier send is not carried into a plain comment.
        if (TPUtil.isStrEmpty(replyCommentID)) {
            CSCommentAddRequest.removeBodyParams("reply_to");
        } else {
            CSCommentAddRequest.addBodyParams("reply_to", replyCommentID);
        }
        // obj_type and obj_id are sent together only for a positive type; zero or a negative type
        // removes both, for the same reuse reason.
        if (vipObjType > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            CSCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }
        CSCommentAddRequest.sendRequest();
    }
}
