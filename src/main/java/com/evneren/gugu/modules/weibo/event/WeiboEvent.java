/*
 * Mutable event with public fields and no behaviour; msg starts as an empty string while the other
 * fields keep Java defaults.
 */
package com.evneren.gugu.modules.weibo.event;

import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.List;

public class WeiboEvent {

    public static final String WEIBO_NONE_CLUB = "weibo_none_club";


    public String msg = "";
    public boolean actionResult;
    public Object  data;

    public String type;
    public int position;
    public String tag;
    public List<WeiboInfoItemVal> listWeiboInfoItemVal;
}
