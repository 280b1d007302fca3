/*
 * Models a banner list. Each BannerVal holds an id, a target id, an image, a title, a link, an
 * integer type and mtime. It also holds a nested MatchInfo with status, group count and time
 * difference.
 */
package com.evneren.gugu.module.post.domain;

import java.util.List;

public class RegionInfoBannerVal {
    public class BannerVal {
        public String banner_id;
        public String target_id;
        public String title_image;
        public String title;
        public String link_url;
        public int type;
        public String mtime;
        public MatchInfo match_info;
        public class MatchInfo {
            public int status;
            public int group_num;
            public int time_diff;
        }
    }

    public List<BannerVal> list;
}
