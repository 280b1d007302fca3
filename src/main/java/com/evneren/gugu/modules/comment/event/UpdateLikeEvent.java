package com.evneren.gugu.modules.comment.event;

public class UpdateLikeEvent {
}
