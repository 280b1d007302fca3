/*
 * Serializable data holder for one recruitment plan entry: image, title, description, work id, a
 * refresh flag and a work status meant to hold one of the three STATUS_ constants.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;

/**
 * 招募计划实体类
 */
public class RecruitmentPlan implements Serializable{
    private String title_image;
    private String name;
    private String desc;
    private int work_id;
    private boolean isRefresh;
    private int work_status;
    public static final int STATUS_NORMAL=1;//可投稿
    public static final int STATUS_CONTRIBUTE=2;//已投稿
    public static final int STATUS_RECOMMEND=3;//被推荐

    public int getWork_status() {
        return work_status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    /**
     * The image accessors read and write title_image, and the title accessors read and write name,
     * so the accessor names differ from the field names.
     */
    public String getImg() {
        return title_image;
    }

    public void setImg(String img) {
        this.title_image = img;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
