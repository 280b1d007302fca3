/*
 * Gson response giving the caller and the receiver each their own room token string.
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class RoomTokenEnvelope {
    @SerializedName("caller_room_token")
    public String callerRoomToken;
    @SerializedName("receiver_room_token")
    public String receiverRoomToken;
}
