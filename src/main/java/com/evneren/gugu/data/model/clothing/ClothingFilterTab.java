/*
 * Identifies a filter tab by its content type and two string ids, with a title kept alongside for
 * display.
 */
package com.evneren.gugu.data.model.clothing;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ClothingFilterTab {
    @SerializedName("content_type")
    public int contentType;
    @SerializedName("first_id")
    public String firstId;
    @SerializedName("second_id")
    public String secondId;
    @SerializedName("title")
    public String title;

    /**
     * Two tabs are the same when content type and both ids match.
     */
    public boolean equals(ClothingFilterTab clothingFilterTab) {
        // A null argument gives false, and title is not compared, so tabs with the same type and
        // ids but different titles match. Because this method overloads equals with a
        // ClothingFilterTab parameter, it is chosen only when the argument's static type is this
        // class.
        return clothingFilterTab != null && contentType == clothingFilterTab.contentType
                && TextUtils.equals(firstId, clothingFilterTab.firstId)
                && TextUtils.equals(secondId, clothingFilterTab.secondId);
    }
}
