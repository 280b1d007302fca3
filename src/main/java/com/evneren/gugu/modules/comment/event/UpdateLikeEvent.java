/*
 * Carries the changed CommentData as the constructor received it, without copying it, so receivers
 * see the same object the sender holds.
 */
package com.evneren.gugu.modules.comment.event;

import com.evneren.gugu.data.model.comment.CommentData;

/**
 * A comment whose like state changed.
 */
public class UpdateLikeEvent {

    private CommentData commentData;

    public UpdateLikeEvent(CommentData commentData) {
        this.commentData = commentData;
    }

    public CommentData getCommentData() {
        return commentData;
    }
}
