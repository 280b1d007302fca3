/*
 * Holds a region's banner list, mapped field by field from response keys such as banner_id and
 * match_info. Each banner's type marks it as an image link or a cup match.
 */
package com.evneren.gugu.modules.region.domain;

import java.util.List;

public class RegionInfoBannerVal {

    public List<BannerVal> list;

    public class BannerVal {
        /**
         * banner_id : 1
         * target_id : 9
         * type : 1
         * title :
         * mtime : 1486705456
         * match_info : {"status":"2","group_num":"1","time_diff":363608}
         */
        public String banner_id;
        public String target_id;
        //类型1=图片链接;2=杯赛
        public int type;
        public String title;
        public String title_image;
        public String mtime;
        public String link_url;
        public MatchInfo match_info;

        /**
         * Sign-up details of a cup match; status follows the 1–3 codes below, and group_num and
         * time_diff arrive as plain ints.
         */
        public class MatchInfo {
            /**
             * status : 2
             * group_num : 1
             * time_diff : 363608
             */
            //状态1=未开始;2=报名中;3=报名结束
            public int status;
            public int group_num;
            public int time_diff;

        }
    }
}
