/*
 * Callback for comment list requests, reporting failure, the first page of comments, or a further
 * page of comments.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.data.model.comment.CommentData;

import java.util.List;

public interface IBlogCommentListCallback {

    void onCommentFail(Exception e, String statusMessage);

    void onRefreshCommentSuccess(List<CommentData> comments);

    void onLoadMoreCommentSuccess(List<CommentData> comments);

}
