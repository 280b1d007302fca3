package com.evneren.gugu.module.live.host.model;

/**
 * 金币雨消息: the coin rain scene to start.
 */
public class LiveCoinRainMessage extends LiveMessage {
    public String sceneId;
}
