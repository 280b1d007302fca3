package com.evneren.gugu.module.cooperation.card.create;

/**
 * 作者名片创建事件
 */
public class CreateCardEvent {
}
