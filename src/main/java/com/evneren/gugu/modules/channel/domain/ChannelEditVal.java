package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelEditVal implements Serializable {

    public String channel_id;
    public String tags;
    public String allow_join;
    public String allow_pos;
    public String need_audit;
    public String drama_need_audit;
    public String game_need_audit;
    public String column_id;
    public String drama_column_id;
    public String game_column_id;
    public String title_image;
    public String title;
    public String desc;
}
