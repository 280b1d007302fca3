/*
 * Serializable Gson model of one VIP work entry: object id, title, image, owner, creation string,
 * like count, content count, type code, and int flags for disable and purchase. Getters return
 * fields as parsed. Setters let callers change most values in place without parsing again.
 */
package com.evneren.gugu.data.model.vip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipProductionData implements Serializable {
    /**
     * An int flag, not a boolean, so Gson reads it from a JSON number.
     */
    @SerializedName("disable")
    public int disable;
    /**
     * Has a getter but no setter, unlike disable; it can still be assigned through the public
     * field.
     */
    @SerializedName("is_purchase")
    public int isPurchase;
    /**
     * Read as a long, while obj_likes is read as an int.
     */
    @SerializedName("obj_content_num")
    public long obj_content_num;
    /**
     * Kept as the string the server sent; no date parsing happens here.
     */
    @SerializedName("obj_created")
    public String obj_created;
    @SerializedName("obj_id")
    public String obj_id;
    @SerializedName("obj_img")
    public String obj_img;
    @SerializedName("obj_likes")
    public int obj_likes;
    @SerializedName("obj_owner")
    public String obj_owner;
    @SerializedName("obj_title")
    public String obj_title;
    @SerializedName("type")
    public int type;

    public int getDisable() {
        return disable;
    }

    public int getIsPurchase() {
        return isPurchase;
    }

    public long getObj_content_num() {
        return obj_content_num;
    }

    public String getObj_created() {
        return obj_created;
    }

    public String getObj_id() {
        return obj_id;
    }

    public String getObj_img() {
        return obj_img;
    }

    public int getObj_likes() {
        return obj_likes;
    }

    public String getObj_owner() {
        return obj_owner;
    }

    public String getObj_title() {
        return obj_title;
    }

    public int getType() {
        return type;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public void setObj_content_num(long obj_content_num) {
        this.obj_content_num = obj_content_num;
    }

    public void setObj_created(String obj_created) {
        this.obj_created = obj_created;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public void setObj_likes(int obj_likes) {
        this.obj_likes = obj_likes;
    }

    public void setObj_owner(String obj_owner) {
        this.obj_owner = obj_owner;
    }

    public void setObj_title(String obj_title) {
        this.obj_title = obj_title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
