package com.evneren.gugu.modules.comment.event;

/**
 * Asks the comment bar of the given comment type to hide.
 */
public class HideCommentBarEvent {

    private int commentType;

    public HideCommentBarEvent(int commentType) {
        this.commentType = commentType;
    }

    public int getCommentType() {
        return commentType;
    }
}
