/*
 * Response body for a region's post list: the posts plus the viewer's moderation rights (pin,
 * feature, delete) and whether the pin limit is reached.
 */
package com.evneren.gugu.modules.region.domain;

import java.util.List;

/**
 * 区站帖子列表请求返回字段
 */
public class RegionInfoPostList {

    public Permiss permiss;
    public List<RegionPostVal> list;

    public class Permiss {
        /**
         * top : 1
         * select : 1
         * delete : 1
         */

        public int top;//是否可置顶
        public int select;//是否可选精
        public int delete;//是否可删帖
        public int is_top_full;//置顶数量达上限

    }
}
