package com.evneren.gugu.modules.im.group.widget;

public class ChatGroupListItem {
}
