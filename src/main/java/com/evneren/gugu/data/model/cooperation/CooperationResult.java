/*
 * Gson fills this with the outcome of a cooperation request: an int apply status, the detail of
 * both sides, and a message.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class CooperationResult {
    @SerializedName("apply_status")
    public int applyStatus;
    @SerializedName("detail")
    public CooperationDetail detail;
    @SerializedName("message")
    public String message;
}
