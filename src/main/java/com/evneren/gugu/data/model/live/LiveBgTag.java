/*
 * A tag with an id and a title, both strings.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveBgTag {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
}
