package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class PlanBean implements Serializable {

    private String work_id;
    private String title_image;
    private String name;
    private int comment_num;
    private int status;
    private String comment_num_new;
    private int work_status;

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getComment_num_new() {
        return comment_num_new;
    }

    public void setComment_num_new(String comment_num_new) {
        this.comment_num_new = comment_num_new;
    }

    public int getWork_status() {
        return work_status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }
}
