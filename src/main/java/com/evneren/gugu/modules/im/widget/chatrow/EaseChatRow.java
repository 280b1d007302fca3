package com.evneren.gugu.modules.im.widget.chatrow;

public class EaseChatRow {
}
