/*
 * A list of topic types with an is_show int flag; Gson leaves the flag at 0 when the key is
 * absent.
 */
package com.evneren.gugu.data.model.post.topic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TopicTypeList {
    @SerializedName("is_show")
    public int isShow;
    @SerializedName("types")
    public List<TopicType> types;
}
