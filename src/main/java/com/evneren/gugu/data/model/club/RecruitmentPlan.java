/*
 * Gson maps desc, title_image, name, work_id, work_status and refresh, and two Java names differ
 * from their keys: img holds title_image and title holds name. Every field except work_status has
 * a setter, so callers can edit the plan after loading.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

/** A recruitment note's plan (work_info), under the keys the plan's own model (modules.plan.model.RecruitmentPlan) reads. */
public class RecruitmentPlan {
    @SerializedName("desc")
    public String desc;
    /**
     * Renaming this field keeps the JSON key title_image, because SerializedName fixes it.
     */
    @SerializedName("title_image")
    public String img;
    @SerializedName("name")
    public String title;
    @SerializedName("work_id")
    public int work_id;
    @SerializedName("work_status")
    public int work_status;
    @SerializedName("refresh")
    public boolean refresh;

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getWork_id() {
        return work_id;
    }

    public int getWork_status() {
        return work_status;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
