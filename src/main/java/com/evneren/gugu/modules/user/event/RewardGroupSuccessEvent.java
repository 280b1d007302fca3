package com.evneren.gugu.modules.user.event;

/**
 * 打赏成功
 */
public class RewardGroupSuccessEvent {
}
