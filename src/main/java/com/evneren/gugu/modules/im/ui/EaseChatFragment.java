package com.evneren.gugu.modules.im.ui;

public class EaseChatFragment {
}
