/*
 * A special section: background and main images, an int style, a title and its list of SpecialWork
 * entries.
 */
package com.evneren.gugu.data.model.home.section;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SpecialInfo {
    @SerializedName("bg_image")
    public String bgImage;
    @SerializedName("image")
    public String image;
    @SerializedName("style")
    public int style;
    @SerializedName("title")
    public String title;
    @SerializedName("works")
    public List<SpecialWork> works;
}
