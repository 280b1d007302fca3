package com.evneren.gugu.modules.comment.event;

import com.evneren.gugu.data.model.comment.CommentData;

import java.util.List;

/**
 * The comments of a page and their count, handed back to the page that opened the comments.
 */
public class ResultCommentEvent {

    private List<CommentData> commentData;
    private String commentCount;

    public ResultCommentEvent(List<CommentData> commentData, String commentCount) {
        this.commentData = commentData;
        this.commentCount = commentCount;
    }

    public List<CommentData> getCommentData() {
        return commentData;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
