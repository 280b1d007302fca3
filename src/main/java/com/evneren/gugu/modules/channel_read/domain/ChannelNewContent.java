/*
 * Holds one entry of a channel's content page, built from the reply of getNewContentListRequest.
 */
package com.evneren.gugu.modules.channel_read.domain;

/**
 *  频道内容列表
 */
public class ChannelNewContent {

    public String obj_name;
    public String obj_img;
    public String obj_format_id; //id
    public String obj_author;
    public long obj_read_num;
    public String obj_url;//url
    public String obj_id;
    public int obj_type;
    public String obj_time;

}
