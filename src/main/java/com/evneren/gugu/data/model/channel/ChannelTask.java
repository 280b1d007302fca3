/*
 * Reads a status int and a type int from JSON and exposes them through getters; both default to 0.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelTask {
    @SerializedName("status")
    public int status;
    @SerializedName("type")
    public int type;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
