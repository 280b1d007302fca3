/*
 * Holds one resatom record: its code, name, file name and data, its animation settings (the
 * is_animated value, frame count and fps), its bounds and default position, and links to a res
 * through res_id and to a category. res_id arrives as text through setRes_id, which turns it into
 * an int. db_id, valid and category_id have only getters.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class resatom implements Serializable {
    // Columns the editor's database queries read.
    private String tag;
    private String bythumbnailx2;
    private int db_id;
    private String code;
    private String name;
    private boolean valid;
    private int res_id;
    private String filename;
    private String data;
    /**
     * is_animated is stored as an int rather than a boolean, and the class gives no meaning to its
     * values.
     */
    private int is_animated;
    private int frames;
    private int fps;
    /**
     * The bounds and the default position are stored exactly as they are set; nothing here checks
     * that the default position lies inside the bounds.
     */
    private int bound_x;
    private int bound_y;
    private int default_x;
    private int default_y;
    private int category_id;

    public int getDb_id() {
        return db_id;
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

    public boolean isValid() {
        return valid;
    }

    public int getRes_id() {
        return res_id;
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

    public int getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(int is_animated) {
        this.is_animated = is_animated;
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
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

    public int getCategory_id() {
        return category_id;
    }

    /** Takes an id the server sent as text. */
    public void setRes_id(String res_id) {
        // Null or empty text gives 0, and any other text goes through Integer.parseInt. So "42"
        // gives 42, while " 42", "4a" or "3000000000" (beyond int range) throw
        // NumberFormatException and leave res_id unchanged.
        this.res_id = res_id == null || res_id.length() == 0 ? 0 : Integer.parseInt(res_id);
    }
}
