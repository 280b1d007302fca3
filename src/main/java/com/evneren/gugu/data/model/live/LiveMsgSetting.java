/*
 * A total_switch int and per-user LiveMsgSettingUser entries that carry their own switch states.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LiveMsgSetting {
    @SerializedName("total_switch")
    public int totalSwitch;
    @SerializedName("users")
    public List<LiveMsgSettingUser> users;
}
