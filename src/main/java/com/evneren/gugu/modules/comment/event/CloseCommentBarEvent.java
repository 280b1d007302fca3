package com.evneren.gugu.modules.comment.event;

/**
 * Asks the comment bar of the given comment type to close.
 */
public class CloseCommentBarEvent {

    private int commentType;

    public CloseCommentBarEvent(int commentType) {
        this.commentType = commentType;
    }

    public int getCommentType() {
        return commentType;
    }
}
