/*
 * Holds a channel's works waiting for review, with a to-do count and an invite_new count; the
 * fields have getters only.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWaitingReviewWorksList implements Serializable {

    private int todo_num;
    private int invite_new;
    private List<ChannelWorks> list;

    public int getTodo_num() {
        return todo_num;
    }

    public int getInvite_new() {
        return invite_new;
    }

    /**
     * Null until something assigns the field, since no empty list is created here.
     */
    public List<ChannelWorks> getList() {
        return list;
    }
}
