/*
 * Event that the rank rows post on EventBus. It is either TYPE_GET_RANK with no ids, or
 * TYPE_AVATAR_CLICK carrying a userId and, when the anchor is live, a liveId in extraId.
 */
package com.evneren.gugu.module.live.host.view.rank.event;

/**
 * 主播排行相关事件
 */

public class AnchorRankEvent {
    /**
     * 头像点击
     */
    public static final int TYPE_AVATAR_CLICK = 2;
    /**
     * 抢榜
     */
    public static final int TYPE_GET_RANK = 1;

    public AnchorRankEvent(int type, String extraId, String extraUserId) {
        this.type = type;
        this.extraId = extraId;
        this.extraUserId = extraUserId;
    }

    public int type;
    public String extraId;
    public String extraUserId;

    public static AnchorRankEvent create(int type) {
        return new AnchorRankEvent(type, null, null);
    }

    /**
     * extraId holds the liveId of a live anchor, and extraUserId holds that anchor's userId.
     */
    public static AnchorRankEvent createOpenAnother(String extraId, String extraUserId) {
        return new AnchorRankEvent(TYPE_AVATAR_CLICK, extraId, extraUserId);
    }

    /**
     * Uses the same type as createOpenAnother but leaves extraId null, and that null is the only
     * thing that separates the two cases.
     */
    public static AnchorRankEvent createUesrInfo(String extraUserId) {
        return new AnchorRankEvent(TYPE_AVATAR_CLICK, null, extraUserId);
    }
}
