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

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public String getObj_img() {
        return obj_img;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public String getObj_name() {
        return obj_name;
    }

    public void setObj_name(String obj_name) {
        this.obj_name = obj_name;
    }

    public String getReview_name() {
        return review_name;
    }

    public void setReview_name(String review_name) {
        this.review_name = review_name;
    }

    public String getObj_time() {
        return obj_time;
    }

    public void setObj_time(String obj_time) {
        this.obj_time = obj_time;
    }

    public int getObj_status() {
        return obj_status;
    }

    public void setObj_status(int obj_status) {
        this.obj_status = obj_status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }
}
