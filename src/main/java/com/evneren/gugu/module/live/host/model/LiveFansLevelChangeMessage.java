package com.evneren.gugu.module.live.host.model;

import java.util.List;

/**
 * 粉丝团等级变化消息: the new fan titles.
 */
public class LiveFansLevelChangeMessage extends LiveMessage {
    public List<FansInfo> fansInfos;
}
