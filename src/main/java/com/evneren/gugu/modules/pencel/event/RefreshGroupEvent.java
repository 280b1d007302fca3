package com.evneren.gugu.modules.pencel.event;

/**
 * 通知刷新群组事件
 */
public class RefreshGroupEvent {
}
