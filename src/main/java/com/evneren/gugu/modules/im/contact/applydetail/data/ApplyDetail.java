/*
 * Gson fills this model from JSON, mapping snake_case keys to fields through @SerializedName. It
 * holds one user, two numeric flags and a list of Chat entries, each with its sender id and
 * message text.
 */
package com.evneren.gugu.modules.im.contact.applydetail.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

public class ApplyDetail {
    @SerializedName("is_receiver")
    public int isReceiver;
    @SerializedName("greet_id")
    public String greetId;
    @SerializedName("user_info")
    public User userInfo;
    public int status;
    @SerializedName("chat_list")
    public List<Chat> chatList;

    public static class Chat {
        @SerializedName("is_me")
        public int isMe;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("message")
        public String message;
        @SerializedName("is_first")
        public int isFirst;
    }
}
