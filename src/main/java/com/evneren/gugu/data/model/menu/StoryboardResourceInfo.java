/*
 * Adds three image strings and an id to ResourceInfo; Gson also fills inherited fields and rejects
 * a class in which two fields share one JSON key, so no superclass field may map id.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class StoryboardResourceInfo extends ResourceInfo {
    @SerializedName("data_img1")
    public String data_img1;
    @SerializedName("data_img2")
    public String data_img2;
    @SerializedName("data_img3")
    public String data_img3;
    @SerializedName("id")
    public String id;
}
