/*
 * Holds a package id, a title and a title image string for one entry of ClothingSetInfo.actions.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class SetAction {
    @SerializedName("package_id")
    public String packageId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
}
