package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInnerInfoVal implements Serializable {

    public int member_type;
    public List<Task> task_list;
    public String channel_id;
    public String reward_new;
    public String greeting;
    public String title_image;
    public String member_apply_new;
    public String content_apply_new;
    public int content_invite_new;
    public String intro_url;
    public int unreadCount;

    /**
     * One task on the channel's main page: type 1 approvals, 2 submissions, 3 publishing,
     * 4 promotion; status 1 when done.
     */
    public static class Task implements Serializable {
        public int type;
        public int status;
        public String content;
    }
}
