/*
 * Holds a summary of one plan: work id, title image, name, two status ints and two comment counts.
 * comment_num is an int while comment_num_new is a string, so the two counts are read differently.
 * All fields are read-only from outside the class.
 */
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

    public String getTitle_image() {
        return title_image;
    }

    public String getName() {
        return name;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getStatus() {
        return status;
    }

    public String getComment_num_new() {
        return comment_num_new;
    }

    public int getWork_status() {
        return work_status;
    }
}
