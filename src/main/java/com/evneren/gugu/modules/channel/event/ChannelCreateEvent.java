/*
 * A mutable event with only public fields and no constructor logic, so any field left unset stays
 * null or false.
 */
package com.evneren.gugu.modules.channel.event;

import com.evneren.gugu.data.model.channel.ChannelPostResult;

/**
 * 创建栏目结果
 */

public class ChannelCreateEvent {
    public static final String ADD_MEMBER_APPLY = "add_member_apply";

    public String type;
    public boolean action;
    public Object data;
    public ChannelPostResult result;
    public String channel_id;//频道id
}
