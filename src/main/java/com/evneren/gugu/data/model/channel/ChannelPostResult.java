/*
 * Reads the entry_num and status ints from JSON; both stay 0 when absent.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelPostResult {
    @SerializedName("entry_num")
    public int entry_num;
    @SerializedName("status")
    public int status;

    public int getEntry_num() {
        return entry_num;
    }

    public int getStatus() {
        return status;
    }
}
