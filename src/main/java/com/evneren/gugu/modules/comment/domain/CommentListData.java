package com.evneren.gugu.modules.comment.domain;

import com.evneren.gugu.data.model.comment.CommentData;

import java.util.List;
import java.io.Serializable;

/**
 * Serializable page of comments together with their count, the count held as a string; it has only
 * getters, so nothing in this class sets its fields.
 */
public class CommentListData implements Serializable {
    private List<CommentData> comments;
    private String count;

    public List<CommentData> getComments() {
        return comments;
    }

    public String getCount() {
        return count;
    }
}
