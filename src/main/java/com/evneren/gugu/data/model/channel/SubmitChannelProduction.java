/*
 * Holds an object's id, image, name, type, count and status as read by Gson, with getters for
 * those six. cur_chnl has a setter but no getter, and status has both, so these two are the values
 * callers change on a loaded instance.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class SubmitChannelProduction {
    @SerializedName("count")
    public int count;
    @SerializedName("obj_id")
    public String obj_id;
    @SerializedName("obj_img")
    public String obj_img;
    @SerializedName("obj_name")
    public String obj_name;
    @SerializedName("obj_type")
    public int obj_type;
    @SerializedName("status")
    public int status;
    @SerializedName("cur_chnl")
    public int cur_chnl;

    public int getCount() {
        return count;
    }

    public String getObj_id() {
        return obj_id;
    }

    public String getObj_img() {
        return obj_img;
    }

    public String getObj_name() {
        return obj_name;
    }

    public int getObj_type() {
        return obj_type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This is the only method that touches cur_chnl, so code that reads the value must use the
     * public field.
     */
    public void setCur_chnl(int cur_chnl) {
        this.cur_chnl = cur_chnl;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
