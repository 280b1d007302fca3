package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * The head of a comment list: how many comments there are.
 */
public class CommentSumHeader implements Serializable {
    private int count;

    public CommentSumHeader(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
