package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ChannelMemberBean {
    @SerializedName("list")
    public List<cast> list;

    public List<cast> getList() {
        return list;
    }
}
