package com.evneren.gugu.module.live.host.model;

/**
 * 弹幕消息: a text sent in the room.
 */
public class LiveTextMessage extends LiveMessage {
    public String message;
}
