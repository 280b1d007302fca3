/*
 * Carries a chat screen UI event as an integer type code, one of the ON_ constants, plus an
 * untyped payload whose meaning depends on that code.
 */
package com.evneren.gugu.modules.im.message.event;

public class ChatMessageEvent {

    public static final int ON_CLICK_MESSAGE_GREET_LIST = 1;
    public static final int ON_CLICK_CHAT_MESSAGE = 2;
    public static final int ON_CLICK_CHAT_GREET = 3;
    public static final int ON_CLICK_LIST_BOTTOM = 4;
    public static final int ON_PUSH_RED_DOT = 5;
    public static final int ON_CLICK_GREET_ADD_BTN = 6;


    /**
     * {@link #ON_CLICK_MESSAGE_GREET_LIST}为打招呼列表
     * {@link #ON_CLICK_CHAT_MESSAGE}{@link #ON_CLICK_CHAT_GREET}为点击item
     */
    public int type;
    /**
     * Receivers must cast this according to type, since the constructor stores both values as
     * given.
     */
    public Object data;

    public ChatMessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
