/*
 * A Serializable holder of channel settings and texts as public fields, read and written directly
 * with no getters.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelAddVal implements Serializable {

    public String title;
    public int allow_join;
    public int allow_pos;
    public int need_audit;
    public String column_info;
    public int drama_need_audit;
    public String drama_column_info;
    public int game_need_audit;
    public String game_column_info;
    public String title_image;
    public String tags;
    public String desc;
}
