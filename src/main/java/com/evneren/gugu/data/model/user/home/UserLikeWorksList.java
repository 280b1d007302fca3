package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserLikeWorksList {
    @SerializedName("serials_works")
    public List<Object> serialsWorks;
}
