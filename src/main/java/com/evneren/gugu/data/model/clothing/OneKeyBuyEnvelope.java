/*
 * Wraps one nested Info object holding an image string and a long remaining_time; info is null
 * when its key is absent.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class OneKeyBuyEnvelope {
    @SerializedName("info")
    public OneKeyBuyEnvelope.Info info;

    public static class Info {
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("remaining_time")
        public long remainingTime;
    }
}
