package com.evneren.gugu.modules.im.group.event;

/**
 * Posted when the bottom tip row of the member list is tapped; it carries no data.
 */
public class ChatSettingBottomTipEvent {
}
