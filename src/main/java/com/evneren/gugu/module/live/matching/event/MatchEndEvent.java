package com.evneren.gugu.module.live.matching.event;

/**
 * 一键连麦结束事件
 */
public class MatchEndEvent {
}
