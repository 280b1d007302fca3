package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CardInfo {
    @SerializedName("art_infos")
    public List artInfos;
    @SerializedName("tags")
    public List<String> tags;
    @SerializedName("user_type")
    public int userType;

    public boolean isNull() {
        // MANUAL
    }
}
