package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class MovieCardPool {
    @SerializedName("desc")
    public CharSequence desc;
    @SerializedName("id")
    public String id;
    @SerializedName("img")
    public CharSequence img;
    @SerializedName("list")
    public Collection list;
}
