package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * One DIY resource item (a part, an action or a package) as the create menus list it. db_id is the
 * local row id; the menus use negative ids for their built-in entries.
 */
public class res implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String res_id;
    private int db_id;
    private int category_id;
    private int res_type;
    private String thumbnail;
    private String thumbnailx2;
    private transient boolean newTag;
    private transient int drawableRes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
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

    /**
     * Set on the client only: whether the item still shows its "new" mark.
     */
    public boolean isNewTag() {
        return newTag;
    }

    public void setNewTag(boolean newTag) {
        this.newTag = newTag;
    }

    /**
     * Set on the client only, for built-in items drawn from a local drawable instead of a thumbnail.
     */
    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
