/*
 * Public-field holder for topic details, status and read and post counts.
 */
package com.evneren.gugu.modules.weibo.val;

/**
 * 云巴—话题
 */

public class WeiboTopicInfoVal {
    public int topic_id;
    public String name;
    public String desc;
    public int status;
    public int read_count;
    public int weibo_count;

}
