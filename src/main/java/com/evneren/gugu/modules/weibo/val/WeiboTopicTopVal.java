/*
 * Public-field holder for a topic's id, name and status.
 */
package com.evneren.gugu.modules.weibo.val;

/**
 * filename:WeiboTopicTopVal
 */

public class WeiboTopicTopVal {
    public int topic_id;
    public String name;
    public int status;
}
