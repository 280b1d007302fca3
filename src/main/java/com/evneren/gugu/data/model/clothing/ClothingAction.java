/*
 * Holds an id, a title and a title image, each a string read by Gson.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class ClothingAction {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
}
