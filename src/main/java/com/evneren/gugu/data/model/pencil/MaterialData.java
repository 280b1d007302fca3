/*
 * Gson model for one material entry: its id, title, title image, total and type, read through
 * getters. It is Serializable with only primitive and String fields. A JSON key missing from the
 * reply leaves the int fields at 0 and the strings null.
 */
package com.evneren.gugu.data.model.pencil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaterialData implements Serializable {
    @SerializedName("resource_id")
    public String resourceId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
    @SerializedName("total")
    public int total;
    @SerializedName("type")
    public int type;

    public String getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }
}
