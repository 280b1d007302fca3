/*
 * Gson model of a drama; its id can arrive as either "id" or "drama_id".
 */
package com.evneren.gugu.data.model.art;

import com.google.gson.annotations.SerializedName;

public class DramaInfo {
    @SerializedName(value = "id", alternate = {"drama_id"})
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("token")
    public String token;
}
