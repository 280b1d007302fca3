package com.evneren.gugu.modules.im.friend;

public class ChatFriendListActivity {
}
