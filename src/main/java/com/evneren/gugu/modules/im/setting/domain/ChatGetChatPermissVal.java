/*
 * Serializable holder whose three public integer fields are chat permission flags.
 */
package com.evneren.gugu.modules.im.setting.domain;

import java.io.Serializable;

public class ChatGetChatPermissVal implements Serializable {
    public int allow_chat_noti;
    public int allow_group_greet;
    public int allow_user_greet;
}
