package com.evneren.gugu.module.live.host.model;

/**
 * 在线人数消息: the online count, as the server sends it.
 */
public class LiveOnLineNumberMessage extends LiveMessage {
    public String value;
}
