package com.evneren.gugu.data.model.user.module;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class NewUserGetMyList {
    @SerializedName("list")
    public Collection<? extends E> list;
}
