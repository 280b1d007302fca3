/*
 * Channel profile parsed by getOutChannelInfoRequest; being Serializable lets it travel in a
 * fragment argument Bundle.
 */
package com.evneren.gugu.modules.channel_read.domain;

import java.io.Serializable;

/**
 *
 * 频道信息
 *
 */
public class ChannelOutInfo implements Serializable {

    public String background_image;

    public int allow_pos;

    public String desc;

    public String title;

    public String channel_id;

    public int member_num;

    public int follow_num;

    public int is_official;//是否是官方频道

    public String title_image;

    public int has_follow;//是否已加入

    public int tag;

    /**
     * A nonzero value is one of the conditions for showing the member list's join header.
     */
    public int allow_apply;//招募状态

    public String manu_desc;//招募说明
}
