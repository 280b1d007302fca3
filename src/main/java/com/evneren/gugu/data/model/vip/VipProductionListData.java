/*
 * Gson model of one entry in a VIP works list: object id, title, image, type code and like count.
 * obj_likes is the only field with a setter, so it alone can be changed through a method after
 * parsing.
 */
package com.evneren.gugu.data.model.vip;

import com.google.gson.annotations.SerializedName;

public class VipProductionListData {
    @SerializedName("obj_id")
    public String obj_id;
    @SerializedName("obj_img")
    public String obj_img;
    @SerializedName("obj_likes")
    public int obj_likes;
    @SerializedName("obj_title")
    public String obj_title;
    @SerializedName("obj_type")
    public int obj_type;

    public String getObj_id() {
        return obj_id;
    }

    public String getObj_img() {
        return obj_img;
    }

    public int getObj_likes() {
        return obj_likes;
    }

    public String getObj_title() {
        return obj_title;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_likes(int obj_likes) {
        this.obj_likes = obj_likes;
    }
}
