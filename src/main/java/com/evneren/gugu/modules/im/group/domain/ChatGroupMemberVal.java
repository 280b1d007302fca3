package com.evneren.gugu.modules.im.group.domain;

public class ChatGroupMemberVal {
}
