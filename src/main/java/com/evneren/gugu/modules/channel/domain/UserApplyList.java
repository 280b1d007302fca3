/*
 * A serializable record of one user's channel application: the work, the channel, the review
 * state, a log id, feedback and a comment. Its fields are set and read only through plain
 * accessors. Default Java serialization writes info and channel_info too, so ChannelWorks and
 * Channel must also be Serializable or writing the record fails.
 */
package com.evneren.gugu.modules.channel.domain;

import com.evneren.gugu.data.model.channel.Channel;

import java.io.Serializable;

public class UserApplyList implements Serializable {

    private ChannelWorks info;
    private Channel channel_info;

    /**
     * This status belongs to the application, while obj_status below belongs to the work; the two
     * can differ.
     */
    private int status;//	0审核中，1已通过，2已拒绝
    private String log_id;//	日志id
    private int obj_status;// 作品状态 0待审核,1审核通过,2审核没通过,3制作中
    private String feedback;//	审核结果
    private String comment;//	留言


    public int getObj_status() {
        return obj_status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setObj_status(int obj_status) {
        this.obj_status = obj_status;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public ChannelWorks getInfo() {
        return info;
    }

    public void setInfo(ChannelWorks info) {
        this.info = info;
    }

    public Channel getChannel_info() {
        return channel_info;
    }

    public void setChannel_info(Channel channel_info) {
        this.channel_info = channel_info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
