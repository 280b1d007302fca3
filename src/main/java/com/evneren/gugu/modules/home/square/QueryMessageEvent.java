package com.evneren.gugu.modules.home.square;

/**
 * 通知Square界面去查询消息数量
 */
public class QueryMessageEvent {}
