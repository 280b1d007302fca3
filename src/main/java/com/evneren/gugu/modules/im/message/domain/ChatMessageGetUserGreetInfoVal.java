/*
 * Greeting summary response; every field, including the unread count, is a string.
 */
package com.evneren.gugu.modules.im.message.domain;

public class ChatMessageGetUserGreetInfoVal {
    public String title_image;
    public String title;
    public String message;
    public String last_update;
    public String unread_num;
}
