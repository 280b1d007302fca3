/*
 * A list of SchoolVideoComment entries with a total count that is parsed from its own key.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DiscussionCommentList {
    @SerializedName("comments")
    public List<SchoolVideoComment> comments;
    @SerializedName("total")
    public int total;
}
