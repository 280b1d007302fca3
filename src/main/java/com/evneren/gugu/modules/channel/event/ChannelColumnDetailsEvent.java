/*
 * An event carrying one int that tells its receiver to show or hide a tab bar action; the
 * constructor stores any int without checking it against the two constants.
 */
package com.evneren.gugu.modules.channel.event;

public class ChannelColumnDetailsEvent {

    public static final int TYPE_CHANNEL_COLUMN_DETAILS_TABBAR_ACTION_VISIBILITY_VISIBLE = 0; //显示
    public static final int TYPE_CHANNEL_COLUMN_DETAILS_TABBAR_ACTION_VISIBILITY_GONE = 1;    //隐藏

    public int type;

    public ChannelColumnDetailsEvent(int type) {
        this.type = type;
    }
}
