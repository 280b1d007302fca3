package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserWorksList {
    @SerializedName("serials_count")
    public int serialsCount;
    @SerializedName("serials_works")
    public List<Object> serialsWorks;
}
