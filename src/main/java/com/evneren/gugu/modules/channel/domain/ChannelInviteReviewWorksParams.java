/*
 * Parameter object filled through setters: channel, object and column ids, an apply type, a proc
 * type and a comment. Only proc_type has a getter, so the other values can be read back only by
 * reflection, such as a serializer.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInviteReviewWorksParams implements Serializable {

    private String channel_id;
    private String obj_id;
    /**
     * Ints that are never set stay 0, so apply_type and proc_type default to 0 when their setters
     * are not called.
     */
    private int apply_type;
    private int proc_type;
    private String comment;
    private String column_id;

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public void setApply_type(int apply_type) {
        this.apply_type = apply_type;
    }

    public int getProc_type() {
        return proc_type;
    }

    public void setProc_type(int proc_type) {
        this.proc_type = proc_type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }
}
