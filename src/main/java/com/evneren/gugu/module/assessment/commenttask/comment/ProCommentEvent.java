/*
 * Carries the data of a published professional comment as an EventBus event, posted sticky once
 * publishing succeeds.
 */
package com.evneren.gugu.module.assessment.commenttask.comment;

import com.evneren.gugu.data.model.comment.CommentData;

public class ProCommentEvent {
    public final CommentData commentData;

    public ProCommentEvent(CommentData commentData) {
        this.commentData = commentData;
    }
}
