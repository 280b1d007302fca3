package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import java.io.Serializable;

/**
 * One clothing action (a package shown in the preview strip). typeID 3 marks a gift pack.
 */
public class ClothingAction implements Serializable {

    // 装扮包id
    private String id;
    private String title;
    // 缩略图
    private String title_thumb;
    // 3 礼包
    private int typeID;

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

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }
}
