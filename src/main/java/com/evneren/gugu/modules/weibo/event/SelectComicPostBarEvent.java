package com.evneren.gugu.modules.weibo.event;

public class SelectComicPostBarEvent {
}
