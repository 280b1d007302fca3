/*
 * Wraps the member list from the JSON list key; getList returns it as stored, possibly null.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ChannelMemberBean {
    @SerializedName("list")
    public List<ChannelMember> list;

    public List<ChannelMember> getList() {
        return list;
    }
}
