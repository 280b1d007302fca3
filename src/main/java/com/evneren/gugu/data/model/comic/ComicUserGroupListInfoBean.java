package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class ComicUserGroupListInfoBean {
    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public Collection<? extends E> list;

    public int getCount() {
        return count;
    }

    public Collection<? extends E> getList() {
        return list;
    }
}
