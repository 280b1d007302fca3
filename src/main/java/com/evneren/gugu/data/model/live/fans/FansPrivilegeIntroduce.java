/*
 * An image plus a list of fan levels.
 */
package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FansPrivilegeIntroduce {
    @SerializedName("image")
    public String image;
    @SerializedName("list")
    public List<FanLevelInfo> list;

    /**
     * One level: its int fans_level number and the fans_name text.
     */
    public static class FanLevelInfo {
        @SerializedName("fans_level")
        public int fansLevel;
        @SerializedName("fans_name")
        public String fansName;
    }
}
