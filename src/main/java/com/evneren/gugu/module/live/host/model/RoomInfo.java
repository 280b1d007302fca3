/*
 * Public-field holder for one live room's state, with no logic of its own. Several fields match
 * values that parseLiveMessage produces, and they share its types: popularity and
 * onLineAudienceNum are strings like the "roomHot" and "online" values, flipDatas is a
 * LiveRankInfo list like "rankFlips", and rangeUsers is a User list like "diamondRank".
 * currentUser reuses the LiveUser sender model.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.modules.create.game.data.CharacterData;

import java.util.List;

public class RoomInfo {
    public String rtmpUrl;
    public String shareToken;
    public String onLineAudienceNum;
    public String announcement; // 直播公告
    public List<String> tags;
    public String liveTitle;
    public String duration;
    public boolean isWinnerOfWeek;
    public String popularity; // 热度
    public LiveRoomDetailEnvelop.RedPacket redPacket;
    public User hostInfo; // 主播信息
    public List<LiveRankInfo> flipDatas; // 滚动数据
    public BgData bgData; // 当前背景
    public List<User> rangeUsers; // 排行用户
    public LiveUser currentUser; // 用户信息
    public List<String> replayMessage; // 重播信息
    /**
     * Nullable, like characterThumbUrl below, so readers must check both for null before use.
     */
    @Nullable
    public CharacterData characterData; // 主播当前立绘
    @Nullable
    public String characterThumbUrl; // 主播当前立绘略缩图
}
