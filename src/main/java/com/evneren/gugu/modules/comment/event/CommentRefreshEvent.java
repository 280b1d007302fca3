package com.evneren.gugu.modules.comment.event;

/**
 * Asks the comment list of the given request type to reload.
 */
public class CommentRefreshEvent {

    private int type;

    public CommentRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
