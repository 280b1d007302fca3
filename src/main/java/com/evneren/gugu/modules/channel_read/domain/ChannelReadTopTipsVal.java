package com.evneren.gugu.modules.channel_read.domain;

/**
 *
 * 参加频道界面， 顶部提示
 */
public class ChannelReadTopTipsVal {
    public int id;
    public String desc;//是否加入的提示
    /**
     * Holds allow_apply as text. It is set to "2" after an apply succeeds.
     */
    public String type;//是否加入频道
}
