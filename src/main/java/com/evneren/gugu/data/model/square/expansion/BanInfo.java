/*
 * A message with int result and type codes, all public fields with no getters.
 */
package com.evneren.gugu.data.model.square.expansion;

import com.google.gson.annotations.SerializedName;

public class BanInfo {
    @SerializedName("message")
    public String message;
    @SerializedName("result")
    public int result;
    @SerializedName("type")
    public int type;
}
