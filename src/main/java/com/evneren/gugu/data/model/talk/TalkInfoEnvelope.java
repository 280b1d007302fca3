/*
 * Gson response for a talk: sender and receiver details plus the int friendship flag from
 * "is_friend_int".
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class TalkInfoEnvelope {
    @SerializedName("is_friend_int")
    public int isFriendInt;
    @SerializedName("receiver")
    public TalkUserInfo receiver;
    @SerializedName("sender")
    public TalkUserInfo sender;
}
