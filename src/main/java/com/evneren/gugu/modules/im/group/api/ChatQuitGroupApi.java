package com.evneren.gugu.modules.im.group.api;

public class ChatQuitGroupApi {
}
