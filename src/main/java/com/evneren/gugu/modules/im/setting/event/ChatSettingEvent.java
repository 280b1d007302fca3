/*
 * Event that pairs one of the integer setting types below with an untyped payload, for posting on
 * an event bus.
 */
package com.evneren.gugu.modules.im.setting.event;

public class ChatSettingEvent {


    public final static int CHAT_SETTING = 1;
    public final static int CHAT_FRIEND_SETTING = 2;
    public final static int CHAT_GROUP_SETTING_MORE = 3;
    public final static int CHAT_GROUP_SETTING_ADD = 4;

    public int type;
    public Object data;

    public ChatSettingEvent(int type,Object data) {
        this.type = type;
        this.data = data;
    }
}
