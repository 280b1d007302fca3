/*
 * Holds a material's bounds, default position and data string as parsed by Gson, keeping the
 * numeric fields as strings and converting them on access. Getters run TypeParseUtil.parseInt on
 * the stored text, and setters store String.valueOf. For example, setWidth(120) keeps "120" and
 * getWidth then returns 120.
 */
package com.evneren.gugu.data.model.creation;

import com.google.gson.annotations.SerializedName;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

public class MaterialBean implements Serializable {

    /**
     * bound_x and bound_y become width and height; default_x and default_y become x and y.
     */
    @SerializedName("bound_x")
    private String width;
    @SerializedName("bound_y")
    private String height;
    @SerializedName("default_x")
    private String x;
    @SerializedName("default_y")
    private String y;
    private String data;

    public int getWidth() {
        return TypeParseUtil.parseInt(width);

    }

    public void setWidth(int width) {
        this.width = String.valueOf(width);
    }

    public int getHeight() {
        return TypeParseUtil.parseInt(height);
    }

    public void setHeight(int height) {
        this.height = String.valueOf(height);
    }

    public int getX() {
        return TypeParseUtil.parseInt(x);
    }

    public void setX(int x) {
        this.x = String.valueOf(x);
    }

    public int getY() {
        return TypeParseUtil.parseInt(y);
    }

    public void setY(int y) {
        this.y = String.valueOf(y);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
