/*
 * Event asking for the comment keyboard, which may carry the comment being answered and the name
 * of its author. The reply constructor sets showKeyboard to true. The boolean constructor only
 * sets the flag and leaves the comment and the name null.
 */
package com.evneren.gugu.modules.conference.event;

import com.evneren.gugu.data.model.comment.CommentData;

/**
 *
 * 显示键盘
 */
public class BlogShowKbEvent {
    private CommentData commentData;
    private String replyName;
    private boolean showKeyboard;

    /**
     * @param replyName 要回复的人名字
     * @param commentData 评论数据
     */
    public BlogShowKbEvent(String replyName, CommentData commentData) {
        this.replyName = replyName;
        this.commentData = commentData;
        this.showKeyboard = true;
    }

    /**
     * Shows or hides the keyboard without naming a comment to reply to.
     */
    public BlogShowKbEvent(boolean bln) {
        this.showKeyboard = bln;
    }

    public CommentData getCommentData() {
        return commentData;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public boolean isShowKeyboard() {
        return showKeyboard;
    }

    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }
}
