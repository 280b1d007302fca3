package com.evneren.gugu.module.live.talk.event;

/**
 * 强制退出
 */

public class ForceCloseEvent {
}
