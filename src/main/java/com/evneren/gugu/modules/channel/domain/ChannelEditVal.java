/*
 * Serializable value object of public fields carrying a channel's editable settings: channel and
 * column ids, tags as one string, title, description, title image, and int switches for joining,
 * posting and the three audit settings.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelEditVal implements Serializable {

    public String channel_id;
    public String tags;
    public int allow_join;
    public int allow_pos;
    public int need_audit;
    public int drama_need_audit;
    public int game_need_audit;
    public String column_id;
    public String drama_column_id;
    public String game_column_id;
    public String title_image;
    public String title;
    public String desc;
}
