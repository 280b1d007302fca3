/*
 * Gson envelope for a live room's detail response. Yes/no flags arrive as ints, while the room,
 * the host, the fan group, ranking entries, visitors and red packet settings bind to nested
 * models, four of them declared inside this class.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.live.fans.FansInfo;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

public class LiveRoomDetailEnvelop {
    /**
     * isHostInt, isFollowInt and isOnlineInt keep the raw integer flags; nothing here turns them
     * into booleans.
     */
    @SerializedName("is_anchor")
    public int isHostInt;
    @SerializedName("is_follow")
    public int isFollowInt;
    @SerializedName("has_character")
    public int hasCharacter;
    /** 在该主播所有直播间中拥有最多在线时间的信息 */
    @SerializedName("studio")
    public Studio studio;
    @SerializedName("anchor")
    public User hostInfo;
    /**
     * Fully qualified so it does not resolve to java.lang.Character, which the simple name would
     * mean.
     */
    @SerializedName("spdiy_info")
    public com.evneren.gugu.data.model.clothing.Character character;
    @SerializedName("fan_group")
    public FansInfo fanInfo;
    @SerializedName("message")
    public List<String> defaultReplay;
    /** 排行榜裂变信息 */
    @SerializedName("rank_flips")
    public List<LiveRankInfo> rankInfoList;
    /** 访客列表 */
    @SerializedName("visitor")
    public List<UserEnvelop> rangeUserList;
    @SerializedName("is_online")
    public int isOnlineInt;
    @SerializedName("token")
    public String shareToken;
    /** 是否是上周冠军 */
    @SerializedName("is_toped")
    public int isWinnerOfLastWeek;
    @SerializedName("red_packet_activity_config")
    public RedPacket redPacket;

    public static class Studio {

        /** 直播间id */
        public long imRoomId;
        /** 直播间标题 */
        @SerializedName("studio_title")
        public String title;
        /** 开始时间:秒时间戳  */
        @SerializedName("studio_time")
        public long hasLivedDuration;
        /** 当前在线人数 */
        @SerializedName("views_total")
        public long onLineAudiences;
        /** 热度 */
        @SerializedName("studio_heat")
        public long popularity;
        /** 封面 */
        @SerializedName("studio_cover")
        public String coverUrl;
        /** 直播间标签 */
        @SerializedName("studio_label")
        public List<String> tags;
        /**
         * Separate play addresses for each streaming protocol, plus an RTMP push address. Each one
         * is kept as the raw string from the response.
         */
        @SerializedName("hls_play_url")
        public String hlsPlayUrl;
        @SerializedName("hdl_play_url")
        public String hdlPlayUrl;
        @SerializedName("rtmp_play_url")
        public String rtmpPlayUrl;
        @SerializedName("rtmp_push_url")
        public String rtmpPushUrl;
        /** 附加信息 */
        @SerializedName("new_json_data")
        public String partJson;
        /** 直播间公告 */
         @SerializedName("bulletin")
        public String announcement;
        /** 直播间背景信息 */
         @SerializedName("background_info")
        public ResInfo backgroundInfo;
        /** 特效背景信息 */
        @SerializedName("efficacy_info")
        public ResInfo effectBackgroundInfo;
    }

    /**
     * One visitor entry: id, identity level and description, avatar and rank, all taken straight
     * from the visitor array.
     */
    public static class UserEnvelop {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("identity_desc")
        public String identityDesc;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("rank")
        public int rank;
    }

    /**
     * Not static, unlike the other nested types, so each instance is tied to an enclosing
     * LiveRoomDetailEnvelop.
     */
    public class RedPacket {
        /**
         * 红包配置图
         */
        @SerializedName("desc_img")
        public String img;
        /**
         * 红包开放时间 秒
         */
        @SerializedName("max_time")
        public int maxTime;
        /**
         * 当前热度 秒
         */
        @SerializedName("temp_hot_heat")
        public int currentHot;

       /**
         * 红包热度上升 比例
         */
        @SerializedName("standard_hot_heat")
        public int hotMax;

        /**
         * 是否开放红包功能
         * 1:所有人都开放
         * 0:三代及以上开放
         */
        @SerializedName("is_allow_all_user")
        public int isAllowAllUser;
    }

    /**
     * Material id and path pair, used for both the background and the effect background of Studio.
     */
    public static class ResInfo {

        @SerializedName("material_id")
        public String id;
        @SerializedName("material_path")
        public String url;
    }
}
