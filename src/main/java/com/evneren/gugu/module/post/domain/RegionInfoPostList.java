/*
 * Models one page of region posts. It also carries the Permiss integer flags, which each region
 * detail fragment copies into mPermiss when a page loads.
 */
package com.evneren.gugu.module.post.domain;

import java.util.List;

public class RegionInfoPostList {
    public RegionInfoPostList.Permiss permiss;
    public List<RegionPostVal> list;

    public class Permiss {
        public int select;
        public int top;
        public int delete;
        public int is_top_full;
    }
}
