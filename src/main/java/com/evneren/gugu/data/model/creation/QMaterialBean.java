/*
 * Holds a material record from Gson with name, code, animation data and several resource ids.
 * Numeric values that arrive as text (bounds, position, frames and fps) are stored as strings, and
 * their getters parse them to int through TypeParseUtil. Fields without SerializedName, including
 * the underscore-named ids, match JSON keys by their exact field names under Gson's default
 * naming, and their accessors keep those underscores.
 */
package com.evneren.gugu.data.model.creation;

import com.google.gson.annotations.SerializedName;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

public class QMaterialBean implements Serializable {

    private String name;
    private String code;
    /**
     * is_animated is held as an int, unlike frames and fps, so its getter returns it unchanged.
     */
    private int is_animated;
    private String frames;
    /**
     * bound_x and bound_y map to width and height, and default_x and default_y map to x and y, the
     * same mapping MaterialBean uses.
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
    private String resmen_category_id;
    private String resmen_res_id;
    private String resmen_resatom_id;
    private String resatom_id;
    private String filename;
    private String fps;

    public String getResatom_id() {
        return resatom_id;
    }

    public void setResatom_id(String resatom_id) {
        this.resatom_id = resatom_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(int is_animated) {
        this.is_animated = is_animated;
    }

    /**
     * The setter takes the raw string while the getter parses it, so setFrames("12") makes
     * getFrames return 12; fps works the same way.
     */
    public int getFrames() {
        return TypeParseUtil.parseInt(frames);
    }

    public void setFrames(String frames) {
        this.frames = frames;
    }

    public int getFps() {
        return TypeParseUtil.parseInt(fps);
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getResmen_category_id() {
        return resmen_category_id;
    }

    public void setResmen_category_id(String resmen_category_id) {
        this.resmen_category_id = resmen_category_id;
    }

    public String getResmen_res_id() {
        return resmen_res_id;
    }

    public void setResmen_res_id(String resmen_res_id) {
        this.resmen_res_id = resmen_res_id;
    }

    public String getResmen_resatom_id() {
        return resmen_resatom_id;
    }

    public void setResmen_resatom_id(String resmen_resatom_id) {
        this.resmen_resatom_id = resmen_resatom_id;
    }

    public int getWidth() {
        return TypeParseUtil.parseInt(width);

    }

    /**
     * The width, height, x and y setters take ints and store String.valueOf, so values round-trip:
     * setX(40) stores "40" and getX parses it back to 40.
     */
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
