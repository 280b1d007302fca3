/*
 * Member application: its id, the applicant's ApplyUserInfo, a content text and a status string.
 * status is the only field with a setter, so it is the one value a caller can update in place.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelMemberApply implements Serializable {

    private String apply_id;
    private ApplyUserInfo user_info;
    private String content;
    private String status;

    public String getApply_id() {
        return apply_id;
    }

    public ApplyUserInfo getUser_info() {
        return user_info;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
