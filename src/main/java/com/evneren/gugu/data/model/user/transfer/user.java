/*
 * Gson model of a user's public profile in the transfer package. It holds avatar, background
 * image, intro, nickname, sex, level and user id, friend and VIP flags as ints, and nested channel
 * and club records.
 */
package com.evneren.gugu.data.model.user.transfer;

import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.user.transfer.user.ChannelInfo;
import com.evneren.gugu.data.model.user.transfer.user.ClubHomePageData;
import com.google.gson.annotations.SerializedName;

public class user {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("background_img")
    public String background_img;
    @SerializedName("channel_info")
    public ChannelInfo channelInfo;
    @SerializedName("club_info")
    public ClubHomePageData club_info;
    /**
     * Read as a String here, unlike the int follow counts of the user package UserInfo, so any
     * arithmetic must parse it first.
     */
    @SerializedName("follows_count")
    public String follows_count;
    @SerializedName("intro")
    public String intro;
    @SerializedName("is_friend")
    public int is_friend;
    @SerializedName("is_vip")
    public int is_vip;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_id")
    public String user_id;

    /**
     * Channel record for the user, with an int flag from "is_chief_editor" and the channel's title
     * and title image.
     */
    public static class ChannelInfo {
        @SerializedName("channel_id")
        public String channel_id;
        @SerializedName("is_chief_editor")
        public int is_chief_editor;
        @SerializedName("title")
        public String title;
        @SerializedName("title_image")
        public String title_image;
    }

    public static class CharacterCardSetting {
    }

    /**
     * Club record shown with the profile: club id, name and logo url.
     */
    public static class ClubHomePageData {
        @SerializedName("club_id")
        public String club_id;
        @SerializedName("logo_url")
        public String logo_url;
        @SerializedName("name")
        public String name;
    }

    public static class UserProfile {
    }
}
