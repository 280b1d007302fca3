package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class DiscussionCommentList {
    @SerializedName("comments")
    public Collection comments;
    @SerializedName("total")
    public int total;
}
