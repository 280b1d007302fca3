package com.evneren.gugu.modules.comment.event;

/**
 * A reward answer to be sent: the comment type it belongs to and the answer text.
 */
public class AnswerRewardEvent {

    private int commentType;
    private String newMsg;

    public AnswerRewardEvent(int commentType, String newMsg) {
        this.commentType = commentType;
        this.newMsg = newMsg;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getNewMsg() {
        return newMsg;
    }
}
