/*
 * A greeting request identified by greet_id, with its messages as a list of Chat entries.
 */
package com.evneren.gugu.data.model.im.greet;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ApplyDetail {
    @SerializedName("chat_list")
    public ArrayList<ApplyDetail.Chat> chatList;
    @SerializedName("greet_id")
    public String greetId;

    /**
     * One message: its text, the sender's user id and is_me, an int flag rather than a boolean.
     */
    public static class Chat {
        @SerializedName("is_me")
        public int isMe;
        @SerializedName("message")
        public String message;
        @SerializedName("user_id")
        public String userId;
    }
}
