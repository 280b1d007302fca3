/*
 * Models a region detail payload reached through a single Info field. Info holds the region's
 * images, title and description. It also holds member, fan and content counts as strings, a follow
 * flag, a member list and short PostVal entries with only an id and a title.
 */
package com.evneren.gugu.module.post.domain;

import java.io.Serializable;
import java.util.List;

public class RegionInfoVal implements Serializable {

    public class Info {
        public String region_id;
        public String title_image;
        public String background_image;
        public String title;
        public int type;
        public String desc;
        public String member_num;
        public String fans_num;
        public String content_num;
        public int has_follow;
        public List<RegionMemberVal> member_list;
        public List<PostVal> post_list;
    }

    public class PostVal {
        public String post_id;
        public String title;
    }

    public Info info;
}
