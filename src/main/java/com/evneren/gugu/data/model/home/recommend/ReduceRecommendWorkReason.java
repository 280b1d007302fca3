/*
 * One reason option with a name and a tag, plus an is_need_jump int flag kept as received.
 */
package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;

public class ReduceRecommendWorkReason {
    @SerializedName("is_need_jump")
    public int isNeedJump;
    @SerializedName("name")
    public String name;
    @SerializedName("tag")
    public String tag;
}
