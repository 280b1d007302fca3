/*
 * Describes one character-setting image: an id, a width and height as floats, a local file path
 * and an image string, with the local flag alongside them. Gson maps localPath from the JSON key
 * local_path and maps the rest by name. Every field except id can be both read and written here;
 * id has a setter but no getter in this class.
 */
package com.evneren.gugu.modules.plan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlanCharacterSettingBean implements Serializable {

    private boolean local;
    private String id;
    private float width;
    private float height;
    @SerializedName("local_path")
    private String localPath;
    private String img;

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
