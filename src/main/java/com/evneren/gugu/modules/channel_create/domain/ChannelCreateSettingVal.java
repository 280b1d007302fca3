/*
 * Serializable model for one on/off row of the channel-creation settings list. The setting
 * fragment fills id, name, desc and flag for each row, and toggle events find the row to change by
 * its id.
 */
package com.evneren.gugu.modules.channel_create.domain;

import com.evneren.gugu.data.model.channel.ChannelTag;

import java.io.Serializable;
import java.util.List;

public class ChannelCreateSettingVal  implements Serializable{
    /**
     * id
     */
    public int id;
    /**
     * 名称
     */
    public String name;
    /**
     * 简介
     */
    public String desc;
    /**
     * 是否打开
     */
    public boolean flag;
    public String channel_id;

    /**
     * 标签
     */
    public List<ChannelTag> data;
    public String column_id;
    public String drama_column_id;
    public String game_column_id;
}
