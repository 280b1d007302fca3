/*
 * Pairs the list of topic type options with the user's coin and gem balance.
 */
package com.evneren.gugu.modules.weibo.val;

import java.util.List;

/**
 * filename:WeiboTopicTypeInfo
 */

public class WeiboTopicTypeInfo {
    public List<WeiboTopicTypeVal> type_list;
    public MyWealth my_wealth;

}
