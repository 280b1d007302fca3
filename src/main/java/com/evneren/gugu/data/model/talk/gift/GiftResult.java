/*
 * Gson response for a gift, holding one nested detail with the gift id, title and the string read
 * from "svga".
 */
package com.evneren.gugu.data.model.talk.gift;

import com.google.gson.annotations.SerializedName;

public class GiftResult {
    @SerializedName("detail")
    public GiftResult.GiftDetail detail;

    public static class GiftDetail {
        @SerializedName("id")
        public String id;
        @SerializedName("svga")
        public String svga;
        @SerializedName("title")
        public String title;
    }
}
