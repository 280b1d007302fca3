/*
 * Region profile as returned under info: title, images, follower and member counts as strings, the
 * follow flag, and member and recent-post lists. Info is also reused as RegionPostVal.region_info.
 */
package com.evneren.gugu.modules.region.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 区站信息
 */
public class RegionInfoVal implements Serializable {

    public Info info;

    public class Info {
        /**
         * region_id : 10
         * title : 四的怨气亏闷
         * fans_num : 1
         * member_num : 1
         * desc : 史上最强!
         * has_follow : 0
         * post_list : [{"post_id":"59","title":"仅仅一个月时间"},{"post_id":"58","title":"马克六艘"},{"post_id":"56","title":"组长"}]
         * content_num : 24
         */

        //社团状态0状态1热门
        public int type;
        /**
         * The counts fans_num, member_num and content_num arrive as strings, as in the sample
         * above, not as ints.
         */
        public String region_id;
        public String title;
        public String title_image;
        public String fans_num;
        public String member_num;
        public String desc;
        public int has_follow;
        public String background_image;
        public String content_num;
        public List<RegionMemberVal> member_list;
        /**
         * Short post summaries, each with only a post id and title, as in the sample above.
         */
        public List<PostVal> post_list;
    }


    public class PostVal {
        /**
         * post_id : 59
         * title : 仅仅一个月时间
         */

        public String post_id;
        public String title;
    }
}
