package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class CommentDataWrapper {
    @SerializedName("comment_data_list")
    public Collection<? extends E> commentDataList;
    @SerializedName("count")
    public String count;
}
