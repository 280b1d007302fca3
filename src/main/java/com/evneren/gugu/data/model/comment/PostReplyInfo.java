/*
 * Gson fills this with a page of post comments and the total count given by the JSON.
 */
package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PostReplyInfo {
    @SerializedName("comment_list")
    public List<PostComment> commentList;
    @SerializedName("count")
    public int count;
}
