package com.evneren.gugu.modules.home.square.hot.event;

/**
 * 打开广场推广按钮
 */

public class OpenPublishEvent {
}
