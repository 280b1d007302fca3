/*
 * Serializable record of one atom of a DIY resource, kept as plain fields with a getter and setter
 * each and no checks. DiyResInfo.toResatomList stamps res_id, category_id and sp_type onto each
 * atom from the resource that owns it, so those three fields reflect the resource the atom was
 * last listed under.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * One atom of a DIY resource (a single drawable piece with its bounds and animation data). The
 * resatom/res/category ids are the cloud ones; the resmen_* ids are those of the local resource.
 */
public class resatom implements Serializable {
    private static final long serialVersionUID = 1L;

    private int db_id;
    private String resatom_id;
    /**
     * DiyResInfo.toResatomList fills this from the owning resource and overwrites any value the
     * atom already carried; category_id and sp_type are treated the same way.
     */
    private String res_id;
    private int category_id;
    private int sp_type;
    private int direction;
    /**
     * The three resmen_* fields hold the local resource's ids beside the cloud ids above. They are
     * set separately, so a change to one set leaves the other as it was.
     */
    private String resmen_resatom_id;
    private String resmen_res_id;
    private int resmen_category_id;
    private String code;
    private String name;
    private String filename;
    private String data;
    /**
     * Bounds and default position are plain ints with no unit or range check here.
     */
    private int bound_x;
    private int bound_y;
    private int default_x;
    private int default_y;
    private int fps;
    private int frames;
    /**
     * This is stored as an int, not a boolean, so readers compare it with a number; fps and frames
     * are set independently of it.
     */
    private int is_animated;

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getResatom_id() {
        return resatom_id;
    }

    public void setResatom_id(String resatom_id) {
        this.resatom_id = resatom_id;
    }

    public String getRes_id() {
        return res_id;
    }

    /**
     * DiyResInfo.toResatomList calls this with the owning resource's id, and calls the category
     * and sp type setters in the same loop.
     */
    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getResmen_resatom_id() {
        return resmen_resatom_id;
    }

    public void setResmen_resatom_id(String resmen_resatom_id) {
        this.resmen_resatom_id = resmen_resatom_id;
    }

    public String getResmen_res_id() {
        return resmen_res_id;
    }

    public void setResmen_res_id(String resmen_res_id) {
        this.resmen_res_id = resmen_res_id;
    }

    public int getResmen_category_id() {
        return resmen_category_id;
    }

    public void setResmen_category_id(int resmen_category_id) {
        this.resmen_category_id = resmen_category_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getBound_x() {
        return bound_x;
    }

    public void setBound_x(int bound_x) {
        this.bound_x = bound_x;
    }

    public int getBound_y() {
        return bound_y;
    }

    public void setBound_y(int bound_y) {
        this.bound_y = bound_y;
    }

    public int getDefault_x() {
        return default_x;
    }

    public void setDefault_x(int default_x) {
        this.default_x = default_x;
    }

    public int getDefault_y() {
        return default_y;
    }

    public void setDefault_y(int default_y) {
        this.default_y = default_y;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public int getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(int is_animated) {
        this.is_animated = is_animated;
    }
}
