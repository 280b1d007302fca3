/*
 * Status answer for a works review, field for field like ChannelWorksInviteStatus, with has_review
 * instead of has_invite. It has two setters, for has_review and obj_status, so a caller can update
 * those in place, while opt_status, fail_msg and the pre_id and next_id pair stay as loaded.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWorksReviewStatus implements Serializable {

    private int opt_status;
    private int has_review;
    private int obj_status;
    private String fail_msg;
    private String pre_id;
    private String next_id;

    public int getOpt_status() {
        return opt_status;
    }

    public int getHas_review() {
        return has_review;
    }

    public void setHas_review(int has_review) {
        this.has_review = has_review;
    }

    public int getObj_status() {
        return obj_status;
    }

    public void setObj_status(int obj_status) {
        this.obj_status = obj_status;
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
