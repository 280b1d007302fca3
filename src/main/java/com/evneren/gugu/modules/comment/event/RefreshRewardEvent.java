package com.evneren.gugu.modules.comment.event;

/**
 * Posted after a reward answer changes. It is the square's RefreshRewardEvent, so the reward
 * list that listens for that event reloads too.
 */
public class RefreshRewardEvent extends com.evneren.gugu.modules.home.square.hot.event.RefreshRewardEvent {
}
