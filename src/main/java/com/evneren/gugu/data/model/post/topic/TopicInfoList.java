/*
 * Wraps the list array of TopicInfo elements; the field stays null when the key is absent.
 */
package com.evneren.gugu.data.model.post.topic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TopicInfoList {
    @SerializedName("list")
    public List<TopicInfo> list;
}
