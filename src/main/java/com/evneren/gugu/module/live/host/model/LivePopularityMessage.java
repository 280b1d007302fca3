package com.evneren.gugu.module.live.host.model;

/**
 * 人气消息: the room's popularity, as the server sends it.
 */
public class LivePopularityMessage extends LiveMessage {
    public String value;
}
