/*
 * Gson model of one work offered during matching: id, title, description, cover image url and an
 * integer type code.
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class MatchWorkInfo {
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("desc")
    public String desc;
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
}
