/*
 * Serializable data holder for one work, with its tag list, comment counts and a nested club
 * record. The boolean is_admin starts as false.
 */
package com.evneren.gugu.modules.comic_project.val;

import com.evneren.gugu.data.model.channel.ChannelTag;

import java.io.Serializable;
import java.util.List;

public class ComicProjectWorkInfo implements Serializable {

    public int work_id;

    public int club_id;

    public String name;

    public String desc;

    public String tags;

    public String title_image;

    public String video_url;

    public List<ChannelTag> tags_arr;

    public int comment_num;

    public String comment_num_new;

    public ClubInfo club_info;

    public boolean is_admin = false;
    
    /**
     * As a non-static inner class, each ClubInfo keeps a reference to the ComicProjectWorkInfo
     * that encloses it. Both classes implement Serializable, so serializing a ClubInfo also
     * serializes that enclosing object.
     */
    public class ClubInfo implements Serializable {

        public int club_id;

        public int follow_num;

        public int has_follow;

        public String name;

        public String logo_url;

        public int logo_frame;

    }
}
