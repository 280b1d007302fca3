package com.evneren.gugu.modules.im.ease.widget;

public class EaseChatInputMenu {
}
