/*
 * Read-only row of a works-review record: the object's type, image, name and id, the reviewer's
 * name, a time string, an int status, and two texts, comment and feedback. It has the same fields
 * as ChannelInviteWorksRecord, with review_name in place of invite_name, plus the two texts; all
 * fields have getters only.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelReviewWorksRecord implements Serializable {

    private int obj_type;
    private String obj_img;
    private String obj_name;
    private String review_name;
    private String obj_time;
    private int obj_status;
    private String comment;
    private String feedback;
    private String obj_id;

    public int getObj_type() {
        return obj_type;
    }

    public String getObj_img() {
        return obj_img;
    }

    public String getObj_name() {
        return obj_name;
    }

    public String getReview_name() {
        return review_name;
    }

    public String getObj_time() {
        return obj_time;
    }

    public int getObj_status() {
        return obj_status;
    }

    public String getComment() {
        return comment;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getObj_id() {
        return obj_id;
    }
}
