package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;

/**
 *     desc   : 频道模型
 *
 */

public class Channel implements Serializable{
    public String channel_id;
    public int channel_type; // 0为网上漫频道，其他为投稿频道
    public String title_image;
    public String title;
    public String tags;
    public int allow_apply; // 申请状态
    /**
     * ChannelSearchItem also treats 3 as a lighter submit button and hides the button for any
     * other value.
     */
    public int status;// 0 可投稿， 1审核中 2已投稿状态
    public int content_num; // 作品数量
    public int left_num; // 剩余投稿名额
    public String rating; // 过审率
}
