/*
 * Marquee entry for region posts, holding a sort mode and a comment count string.
 */
package com.evneren.gugu.modules.region.domain;

/**
 * 区站帖子跑马灯数据
 */
public class RegionPostLineTextVal {
    /**
     * sort : 1
     * comment_num : 3
     */

    public int sort;//1最新2最热
    public String comment_num;
}
