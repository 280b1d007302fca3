package com.evneren.gugu.data.model.square.expansion;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MatchInfo {
    @SerializedName("banner_list")
    public List<ExpansionBannerInfo> bannerList;
    @SerializedName("call_info")
    public CallInfo callInfo;
    @SerializedName("cp_info")
    public CpInfo cpInfo;
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("has_set")
    public int hasSet;
    @SerializedName("user")
    public User user;

    /**
     * The anonymous call: open and shown flags, the toast when it is not, and its times as text
     * (seconds or milliseconds since the epoch).
     */
    public static class CallInfo {
        @SerializedName("is_open")
        public int isOpen;
        @SerializedName("is_show")
        public int isShow;
        @SerializedName("toast")
        public String toast;
        @SerializedName("sub_title")
        public String subTitle;
        @SerializedName("cur_time")
        public String curTime;
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("end_time")
        public String endTime;
    }

    /**
     * The CP matching: shown flag and the matches left today.
     */
    public static class CpInfo {
        @SerializedName("is_show")
        public int isShow;
        @SerializedName("surplus_count")
        public int surplusCount;
    }
}
