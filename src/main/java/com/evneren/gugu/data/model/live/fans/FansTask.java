/*
 * One fan task: id, icon, title, the intimacy_description text and an int status.
 */
package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;

public class FansTask {
    @SerializedName("icon")
    public String icon;
    @SerializedName("id")
    public String id;
    @SerializedName("intimacy_description")
    public String intimacyDescription;
    @SerializedName("status")
    public int status;
    @SerializedName("title")
    public String title;
}
