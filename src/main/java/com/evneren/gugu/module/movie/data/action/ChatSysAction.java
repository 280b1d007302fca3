/*
 * Action of JSON type chat_sys, which ActionType categorizes as ChatSys; its only own field is the
 * message text.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;

public class ChatSysAction extends BaseAction {
    private static final long serialVersionUID = -3316301181515732188L;
    public static final String JSON_ACTION_NAME = "chat_sys";
    @SerializedName("text")
    public String text;

    public ChatSysAction() {
        super(JSON_ACTION_NAME);
    }
}
