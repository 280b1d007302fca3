/*
 * Describes one resource of a cloud package and, in the nested ResatomList, each atom that makes
 * it up, both as plain fields with a getter and setter apiece. Server keys bind to the snake_case
 * fields by name. The two boolean flags start false after parsing until set through their setters.
 * A PackageList holds these in its res_list, and each resource holds its atoms in resatom_list, so
 * the three types form one serializable tree.
 */
package com.evneren.gugu.common.json2model.cloud;

import java.io.Serializable;
import java.util.List;

/**
 * One resource of a cloud package as the server lists it, with its atoms (the drawable parts).
 * spDiy and filter are set locally and mark sp-DIY and filter resources.
 */
public class ResList implements Serializable {
    /**
     * Fixed at 1 so saved copies survive added fields, which read back as 0, false or null.
     */
    private static final long serialVersionUID = 1L;

    private int res_id;
    private String name;
    private String title;
    private String thumbnail;
    private String thumbnailx2;
    private int block_size;
    /**
     * Null when the server sends no atom list, so callers tell an empty list apart from a missing
     * one.
     */
    private List<ResatomList> resatom_list;
    /**
     * Defaults to false, so a freshly parsed resource counts as neither kind until marked.
     */
    private boolean spDiy;
    private boolean filter;

    public int getRes_id() {
        return res_id;
    }

    public void setRes_id(int res_id) {
        this.res_id = res_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailx2() {
        return thumbnailx2;
    }

    public void setThumbnailx2(String thumbnailx2) {
        this.thumbnailx2 = thumbnailx2;
    }

    public int getBlock_size() {
        return block_size;
    }

    public void setBlock_size(int block_size) {
        this.block_size = block_size;
    }

    public List<ResatomList> getResatom_list() {
        return resatom_list;
    }

    public void setResatom_list(List<ResatomList> resatom_list) {
        this.resatom_list = resatom_list;
    }

    public boolean isSpDiy() {
        return spDiy;
    }

    public void setSpDiy(boolean spDiy) {
        this.spDiy = spDiy;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        // Prints only id, name and thumbnail; a new ResList with nothing set prints
        // ResList{res_id=0, name=null, thumbnail=null}, because string concatenation renders null
        // as the word null.
        return "ResList{res_id=" + res_id + ", name=" + name + ", thumbnail=" + thumbnail + "}";
    }

    /**
     * Must stay Serializable, as ResList is, because a serialized resource writes its atom list
     * along with it.
     */
    public static class ResatomList implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The atom id is text while the resource id is an int, so the two cannot be compared
         * without a conversion.
         */
        private String resatom_id;
        private String name;
        private String code;
        private String filename;
        private String data;
        /**
         * is_animated is an int flag rather than a boolean; it is 0 when the key is absent, as are
         * frames and fps.
         */
        private int is_animated;
        private int frames;
        private int fps;
        /**
         * Bound and default coordinates are whole numbers as received, and nothing here checks
         * that a default lies inside the bounds.
         */
        private int bound_x;
        private int bound_y;
        private int default_x;
        private int default_y;
        private int limit;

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

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }
}
