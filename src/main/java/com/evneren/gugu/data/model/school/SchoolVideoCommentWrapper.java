package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class SchoolVideoCommentWrapper {
    @SerializedName("comment_data_list")
    public Collection<? extends E> commentDataList;
    @SerializedName("count")
    public int count;
}
