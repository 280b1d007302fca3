/*
 * Gson fills this with the cover homepage tags together with a discount image URL.
 */
package com.evneren.gugu.data.model.cover;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CoverHomepageTagList {
    @SerializedName("discount_img_url")
    public String discountImgUrl;
    @SerializedName("list")
    public List<CoverHomepageTag> list;
}
