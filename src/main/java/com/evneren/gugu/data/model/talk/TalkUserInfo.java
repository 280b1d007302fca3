package com.evneren.gugu.data.model.talk;

public class TalkUserInfo {
}
