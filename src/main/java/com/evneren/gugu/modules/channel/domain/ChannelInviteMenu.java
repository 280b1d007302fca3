/*
 * Read-only bundle of three lists, ChannelCategory, ChannelTag and ChannelSort, read together as
 * one menu. The getters return the lists themselves, so a caller that changes one changes this
 * object, and a list never filled stays null.
 */
package com.evneren.gugu.modules.channel.domain;

import com.evneren.gugu.data.model.channel.ChannelTag;
import java.io.Serializable;
import java.util.List;

public class ChannelInviteMenu implements Serializable {

    private List<ChannelCategory> category;
    private List<ChannelTag> tag_list;
    private List<ChannelSort> sort_list;

    public List<ChannelCategory> getCategory() {
        return category;
    }

    public List<ChannelTag> getTag_list() {
        return tag_list;
    }

    public List<ChannelSort> getSort_list() {
        return sort_list;
    }
}
