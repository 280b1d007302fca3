package com.evneren.gugu.modules.user.event;

/**
 * 给漫画打赏成功后通知
 */
public class RewardComicSuccessEvent {
}
