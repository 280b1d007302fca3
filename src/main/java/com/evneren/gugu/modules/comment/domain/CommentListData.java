package com.evneren.gugu.modules.comment.domain;

import java.util.List;
import java.io.Serializable;

public class CommentListData implements Serializable {
    private List<Object> comments;
    private String count;

    public List<Object> getComments() {
        return comments;
    }

    public String getCount() {
        return count;
    }
}
