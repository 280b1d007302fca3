package com.evneren.gugu.modules.comment.event;

import com.evneren.gugu.data.model.comment.CommentData;

/**
 * A comment to be sent: the comment replied to (an empty CommentData for a new comment), the
 * text, the comment request type and whether it was written in the action sheet.
 */
public class SendCommentEvent {

    private CommentData data;
    private String newMsg;
    private int commentType;
    private boolean isActionSheet;

    public SendCommentEvent(CommentData data, String newMsg, int commentType, boolean isActionSheet) {
        this.data = data;
        this.newMsg = newMsg;
        this.commentType = commentType;
        this.isActionSheet = isActionSheet;
    }

    public CommentData getData() {
        return data;
    }

    public String getNewMsg() {
        return newMsg;
    }

    public int getCommentType() {
        return commentType;
    }

    public boolean isActionSheet() {
        return isActionSheet;
    }
}
