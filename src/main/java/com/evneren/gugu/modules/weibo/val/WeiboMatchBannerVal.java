/*
 * Public-field holder for a match banner: id, name, image, group count, status and time
 * difference.
 */
package com.evneren.gugu.modules.weibo.val;

/**
 * 微博比赛头部实体
 * filename:WeiboMatchBannerVal
 */

public class WeiboMatchBannerVal {
    public String match_id;
    public String match_name;
    public String banner;
    public int group_num;
    public int status;
    public int time_diff;
}
