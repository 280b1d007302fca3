package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

/**
 * 结束直播数据模型
 */

public class FinishLiveInfo {
    /**
     * 主播是否存在 1:存在 0:不存在
     */
    @SerializedName("is_anchor")
    public int isAnchor;
    /**
     * 主播信息 用于获取主播状态和头像
     */
    @SerializedName("anchor")
    public User anchor;
    /**
     * 个人信息
     */
    @SerializedName("spdiy_info")
    public com.evneren.gugu.data.model.clothing.Character character;


    /**
     *  直播间信息
     */
    @SerializedName("studio")
    public LiveBaseInfo info;
    /**
     * 推荐直播列表
     */
    @SerializedName("list")
    public List<LiveBaseInfo> recommendList;
}
