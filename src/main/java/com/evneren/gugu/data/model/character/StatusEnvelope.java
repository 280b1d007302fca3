/*
 * Reads a single status int from JSON; it is 0 when the key is absent.
 */
package com.evneren.gugu.data.model.character;

import com.google.gson.annotations.SerializedName;

public class StatusEnvelope {
    @SerializedName("status")
    public int status;
}
