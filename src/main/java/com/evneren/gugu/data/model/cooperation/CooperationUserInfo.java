/*
 * Gson fills this with a user profile for cooperation: avatar, nickname, identity level, card, VIP
 * flag, and counts of cooperation works and unread items.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class CooperationUserInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("card_info")
    public CardInfo cardInfo;
    @SerializedName("cooperation_art_count")
    public int cooperationArtCount;
    @SerializedName("cooperation_unread_count")
    public int cooperationUnreadCount;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("unread_message_count")
    public int unreadMessageCount;
    @SerializedName("user_id")
    public String userId;
    /**
     * Here VIP is a boolean read through isVip, unlike PostComment, where is_vip is an int.
     */
    @SerializedName("vip")
    public boolean vip;

    public boolean isVip() {
        return vip;
    }
}
