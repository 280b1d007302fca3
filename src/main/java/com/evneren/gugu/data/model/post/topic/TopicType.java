/*
 * One topic type as an id and title pair, both strings read from public fields.
 */
package com.evneren.gugu.data.model.post.topic;

import com.google.gson.annotations.SerializedName;

public class TopicType {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
}
