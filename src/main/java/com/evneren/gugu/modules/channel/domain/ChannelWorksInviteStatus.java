/*
 * Status of an invite action on a work: opt_status, has_invite, obj_status, a fail_msg and two
 * ids, pre_id and next_id. has_invite is the only field with a setter, so a caller can update it
 * in place. The fields match ChannelWorksReviewStatus one for one, with has_invite in place of
 * has_review.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWorksInviteStatus implements Serializable {

    private int opt_status;
    private int has_invite;
    private int obj_status;
    private String fail_msg;
    private String pre_id;
    private String next_id;

    public int getOpt_status() {
        return opt_status;
    }

    public int getHas_invite() {
        return has_invite;
    }

    public void setHas_invite(int has_invite) {
        this.has_invite = has_invite;
    }

    public int getObj_status() {
        return obj_status;
    }

    public String getFail_msg() {
        return fail_msg;
    }

    public String getPre_id() {
        return pre_id;
    }

    public String getNext_id() {
        return next_id;
    }
}
