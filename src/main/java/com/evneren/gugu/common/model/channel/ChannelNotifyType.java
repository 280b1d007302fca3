package com.evneren.gugu.common.model.channel;

/**
 * Kind of a channel notice; it decides which screen a tap on the notice opens.
 */
public enum ChannelNotifyType {
    ChosenTodayFeatured,//今日精选
    ChosenChumanFeatured,//精选
    SystemAccept,//系统采纳
    SystemAward,//系统奖励
    REWARD_AUTHOR,//奖励作者
    REWARD_EDITOR,//奖励编辑
    ChannelBanned,//频道被禁
    ChannelEnclosed,//频道被封
    WorksExit,//作品退出
    ComplaintInfo//申诉
}
