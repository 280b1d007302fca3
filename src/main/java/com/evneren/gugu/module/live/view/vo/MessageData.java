package com.evneren.gugu.module.live.view.vo;

/**
 * 直播间消息展示所用数据
 */
public abstract class MessageData {
}
