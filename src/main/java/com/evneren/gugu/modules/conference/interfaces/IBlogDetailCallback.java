/*
 * Callback for a blog detail screen: detail success or failure, whether more can load (with a
 * hint), extra comment pages, and replying to a given comment.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.data.model.comment.CommentData;

import java.util.List;

public interface IBlogDetailCallback {
    void onBlogDetailFail(Exception e, String statusMessage);

    void onBlogDetailCanLoadMore(boolean canLoadMore, String hint);

    void onBlogDetailSuccess(List datas);

    void onBlogMoreFail(Exception e, String statusMessage);

    void onBlogCommentMoreSuccess(List comments);

    void onReplyComment(CommentData commentData);

}
