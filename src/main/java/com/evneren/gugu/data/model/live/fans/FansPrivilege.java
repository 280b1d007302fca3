/*
 * One privilege with an icon, a title and a subtitle; its type is a string, not an int as in most
 * sibling types.
 */
package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;

public class FansPrivilege {
    @SerializedName("icon")
    public String icon;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
}
