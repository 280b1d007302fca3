/*
 * One rule line: its describe text and an int type.
 */
package com.evneren.gugu.data.model.invite;

import com.google.gson.annotations.SerializedName;

public class InviteRule {
    @SerializedName("describe")
    public String describe;
    @SerializedName("type")
    public int type;
}
