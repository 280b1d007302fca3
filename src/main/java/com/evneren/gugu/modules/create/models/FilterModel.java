/*
 * Describes one image filter by its id, title, thumbnail and filter file name. Each of these is a
 * String with a getter and a setter, and none is checked.
 */
package com.evneren.gugu.modules.create.models;

import java.io.Serializable;

/**
 * One filter of the filter list.
 */
public class FilterModel implements Serializable {

    // 滤镜id
    private String id;
    // 滤镜名
    private String title;
    // 缩略图
    private String title_thumb;
    // 滤镜文件
    private String filename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    /**
     * This is the name of the filter file, not a loaded filter; nothing here checks that the file
     * exists.
     */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
