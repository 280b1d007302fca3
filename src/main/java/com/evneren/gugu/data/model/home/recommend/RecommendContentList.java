/*
 * A list of recommend content items plus a new_content_num count; they stay null and zero when
 * their keys are absent.
 */
package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendContentList {
    @SerializedName("items")
    public List<RecommendContent> items;
    @SerializedName("new_content_num")
    public int newContentNum;
}
