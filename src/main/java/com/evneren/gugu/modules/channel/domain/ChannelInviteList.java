/*
 * Read-only page of ChannelWorks with two new-item counters, invite_new as an int and apply_new as
 * a string; there are no setters, so only reflection, such as deserialization, can fill the
 * fields.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInviteList implements Serializable {

    private int invite_new;
    private String apply_new;
    private List<ChannelWorks> list;

    public int getInvite_new() {
        return invite_new;
    }

    public String getApply_new() {
        return apply_new;
    }

    public List<ChannelWorks> getList() {
        return list;
    }
}
