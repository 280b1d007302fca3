package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class UserSingleComicList {
    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public Collection<? extends E> list;
    @SerializedName("share_info")
    public Object share_info;
}
