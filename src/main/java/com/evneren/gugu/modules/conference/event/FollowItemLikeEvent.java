package com.evneren.gugu.modules.conference.event;

public class FollowItemLikeEvent {
}
