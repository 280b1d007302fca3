package com.evneren.gugu.modules.im.group.event;

public class ChatSettingBottomTipEvent {
}
