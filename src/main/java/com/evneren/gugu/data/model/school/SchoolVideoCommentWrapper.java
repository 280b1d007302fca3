/*
 * A SchoolVideoComment list with a count, the same shape as DiscussionCommentList but read from
 * other keys.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SchoolVideoCommentWrapper {
    @SerializedName("comment_data_list")
    public List<SchoolVideoComment> commentDataList;
    @SerializedName("count")
    public int count;
}
