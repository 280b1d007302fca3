/*
 * Gson response carrying only the image url of a dynamic background.
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class DynamicBgEnvelope {
    @SerializedName("image_url")
    public String imageUrl;
}
