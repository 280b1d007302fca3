/*
 * Read-only serializable detail of one magazine stage: title, cover, tag list, the comic groups in
 * it, and view and like counts.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import com.evneren.gugu.data.model.channel.ChannelTag;

import java.io.Serializable;

public class MagazineStageDetail implements Serializable {
    private String title;
    private List<ChannelTag> tags_arr;
    private String title_image;
    private List<MagazineStageComicGroup> group_list;
    /**
     * views and like are ints here, while MagazineInstalment holds the same counts as strings.
     */
    private int views;
    private int like;

    public String getTitle() {
        return title;
    }

    public List<ChannelTag> getTags_arr() {
        return tags_arr;
    }

    public String getTitle_image() {
        return title_image;
    }

    public List<MagazineStageComicGroup> getGroup_list() {
        return group_list;
    }

    public int getViews() {
        return views;
    }

    public int getLike() {
        return like;
    }
}
