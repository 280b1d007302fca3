/*
 * Gson model for one single work in a reward offer. Each field accepts its main JSON key or the
 * alternates listed, so the same class reads more than one response shape.
 */
package com.evneren.gugu.common.model.reward;

import com.evneren.gugu.data.model.works.WorksType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A single work (not a serial) offered for a reward: cover, title, likes and date.
 */
public class SingleWorks implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * If a payload carries both obj_id and id, Gson keeps whichever it reads last.
     */
    @SerializedName(alternate = {"id"}, value = "obj_id")
    public String id;
    @SerializedName(alternate = {"type"}, value = "obj_type")
    public WorksType type;
    /**
     * Three keys feed the title: obj_name, obj_title or title.
     */
    @SerializedName(alternate = {"obj_title", "title"}, value = "obj_name")
    public String title;
    @SerializedName(alternate = {"title_image"}, value = "obj_img")
    public String imageCover;
    /**
     * Unlike the other fields, like_num has no alternate, so a response without that key leaves
     * the count at 0.
     */
    @SerializedName("like_num")
    public long praiseCount;
    @SerializedName(alternate = {"created"}, value = "time")
    public String time;

    public String getId() {
        return id;
    }

    public WorksType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageCover() {
        return imageCover;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public String getTime() {
        return time;
    }
}
