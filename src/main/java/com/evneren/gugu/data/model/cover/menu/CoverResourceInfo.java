/*
 * Gson fills this with one cover resource: id, name, thumbnail URL and an ImgObj.
 */
package com.evneren.gugu.data.model.cover.menu;

import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.google.gson.annotations.SerializedName;

public class CoverResourceInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("img_obj")
    public ImgObj imgObj;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;
}
