/*
 * Serializable Gson model of a user's home page data: fan and follow counts, follow state, whether
 * the follow list may be viewed, the live room, profile and setting. The nested live room type is
 * Serializable too, so serializing this object does not stop at that field.
 */
package com.evneren.gugu.data.model.user;

import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("__show_home_tab")
    public boolean __showHomeTab;
    @SerializedName("fans_count")
    public int fansCount;
    @SerializedName("follows_count")
    public int followsCount;
    /**
     * Read as a String here, while the neighbouring is_allow_look_follow is an int.
     */
    @SerializedName("has_follow")
    public String hasFollow;
    @SerializedName("is_allow_look_follow")
    public int isAllowLookFollow;
    @SerializedName("live_info")
    public LiveInfo liveInfo;
    @SerializedName("profile")
    public UserProfile profile;
    @SerializedName("setting")
    public CharacterCardSetting setting;

    /**
     * The user's live room; status "1" while live.
     */
    public static class LiveInfo implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("status")
        public String status;
        @SerializedName("title")
        public String title;
    }
}
