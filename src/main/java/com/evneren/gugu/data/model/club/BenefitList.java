/*
 * Holds one title and one title_image string, read by Gson and exposed through getters; it
 * contains no list.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class BenefitList {
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;

    public String getTitle() {
        return title;
    }

    public String getTitle_image() {
        return title_image;
    }
}
