package com.evneren.gugu.modules.comment.event;

import com.evneren.gugu.data.model.comment.CommentData;

/**
 * A comment whose author's state changed; rows by the same user are updated from it.
 */
public class UpdateStateByUserIDEvent {

    private CommentData commentData;

    public UpdateStateByUserIDEvent(CommentData commentData) {
        this.commentData = commentData;
    }

    public CommentData getCommentData() {
        return commentData;
    }
}
