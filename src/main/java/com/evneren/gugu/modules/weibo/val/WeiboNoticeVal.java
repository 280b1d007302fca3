/*
 * Public-field holder for a notice text, an active flag and a remaining time.
 */
package com.evneren.gugu.modules.weibo.val;

/**
 * filename:WeiboNoticeVal
 */

public class WeiboNoticeVal {
    public String notice;
    public int is_active;
    public long remaining_time;
}
