package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class MovieCardPool {
    @SerializedName("desc")
    public String desc;
    @SerializedName("id")
    public String id;
    @SerializedName("img")
    public String img;
    @SerializedName("list")
    public Collection list;
}
