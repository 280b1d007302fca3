package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInviteList implements Serializable {

    private int invite_new;
    private String apply_new;
    private String list;

    public int getInvite_new() {
        return invite_new;
    }

    public void setInvite_new(int invite_new) {
        this.invite_new = invite_new;
    }

    public String getApply_new() {
        return apply_new;
    }

    public void setApply_new(String apply_new) {
        this.apply_new = apply_new;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
