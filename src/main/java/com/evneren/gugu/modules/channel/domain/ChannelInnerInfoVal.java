package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInnerInfoVal implements Serializable {

    public int member_type;
    public List task_list;
    public String channel_id;
    public String reward_new;
    public String greeting;
    public String title_image;
    public String member_apply_new;
    public String content_apply_new;
    public int content_invite_new;
    public String intro_url;
    public int unreadCount;
}
