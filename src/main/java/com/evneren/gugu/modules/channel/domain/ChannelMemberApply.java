package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelMemberApply implements Serializable {

    private int apply_id;
    private ApplyUserInfo user_info;
    private String content;
    private int status;

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    public ApplyUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(ApplyUserInfo user_info) {
        this.user_info = user_info;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
