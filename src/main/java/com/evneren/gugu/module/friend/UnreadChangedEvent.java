package com.evneren.gugu.module.friend;

public class UnreadChangedEvent {
}
