package com.evneren.gugu.module.live.host.model;

/**
 * 金币温度计消息: the gold count of the room.
 */
public class LiveGoldThermometerMessage extends LiveMessage {
    public long value;
}
