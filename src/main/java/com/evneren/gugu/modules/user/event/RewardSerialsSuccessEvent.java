package com.evneren.gugu.modules.user.event;

/**
 * 给连载漫画打赏成功
 */
public class RewardSerialsSuccessEvent {
}
