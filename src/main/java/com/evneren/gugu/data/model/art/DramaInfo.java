package com.evneren.gugu.data.model.art;

import com.google.gson.annotations.SerializedName;

public class DramaInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("token")
    public String token;
}
