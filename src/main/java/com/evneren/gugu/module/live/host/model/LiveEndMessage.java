package com.evneren.gugu.module.live.host.model;

/**
 * 直播间关闭消息
 */

public class LiveEndMessage extends LiveMessage {
}
