/*
 * A topic type option with a time, a resource type and value, and a payable flag.
 */
package com.evneren.gugu.modules.weibo.val;

/**
 * 云巴-话题置顶-类型
 */

public class WeiboTopicTypeVal {
    public int type_id;
    public int time;
    public int res_type;
    public int res_value;
    public int is_payable;
    /**
     * Starts false, so the option is not clickable until it is set.
     */
    public boolean click_flag = false;  //控制是否能点击
}
