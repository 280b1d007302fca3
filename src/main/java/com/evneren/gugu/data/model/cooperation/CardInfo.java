package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CardInfo {
    @SerializedName("art_infos")
    public List<ArtInfo> artInfos;
    @SerializedName("tags")
    public List<String> tags;
    @SerializedName("user_type")
    public int userType;

    /**
     * True while nothing was filled in: no works, no tags and no user type.
     */
    public boolean isNull() {
        return (artInfos == null || artInfos.isEmpty()) && (tags == null || tags.isEmpty()) && userType == 0;
    }
}
