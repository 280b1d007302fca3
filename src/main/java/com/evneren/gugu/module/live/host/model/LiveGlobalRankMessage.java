package com.evneren.gugu.module.live.host.model;

import com.evneren.gugu.data.model.live.LiveRankInfo;

import java.util.List;

/**
 * 全球滚动消息: the rank entries to scroll.
 */
public class LiveGlobalRankMessage extends LiveMessage {
    public List<LiveRankInfo> rankInfos;
}
