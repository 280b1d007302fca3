/*
 * One banner: an image URL, a jump id, jump URL and jump type, plus an out type. The two int codes
 * read 0 when their keys are absent.
 */
package com.evneren.gugu.data.model.square.expansion;

import com.google.gson.annotations.SerializedName;

public class ExpansionBannerInfo {
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("jump_id")
    public String jumpId;
    @SerializedName("jump_type")
    public int jumpType;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("out_type")
    public int outType;
}
