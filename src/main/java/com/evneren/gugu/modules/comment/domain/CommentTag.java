package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * Serializable pair of a comment type name and a comment count, each with a getter and a setter;
 * the type is null and the count 0 until they are set.
 */
public class CommentTag implements Serializable {
    private String comment_type;
    private int comment_count;

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }
}
