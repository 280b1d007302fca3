/*
 * Gson fills this with one page of comment data: the list of entries and the total count, which
 * arrives as text.
 */
package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CommentDataWrapper {
    @SerializedName("comment_data_list")
    public List<CommentData> commentDataList;
    @SerializedName("count")
    public String count;
}
