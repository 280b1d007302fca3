package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWaitingReviewWorksList implements Serializable {

    private String todo_num;
    private int invite_new;
    private List list;

    public String getTodo_num() {
        return todo_num;
    }

    public void setTodo_num(String todo_num) {
        this.todo_num = todo_num;
    }

    public int getInvite_new() {
        return invite_new;
    }

    public void setInvite_new(int invite_new) {
        this.invite_new = invite_new;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
