/*
 * Serializable holder for one expression package entry: its id, category, title thumbnail, an
 * is_new flag and a selection flag for UI state. The category and thumbnail accessors are named
 * differently from their fields, so getCategory_id and setCategory_id read and write category, and
 * the package title thumbnail methods read and write title_thumb.
 */
package com.evneren.gugu.modules.create.views.android.model;

import java.io.Serializable;

public class ExpressionModel implements Serializable {
    private boolean isSelect;
    private String package_id;
    private int category;
    private String title_thumb;
    private int is_new;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getCategory_id() {
        return category;
    }

    public void setCategory_id(int category_id) {
        this.category = category_id;
    }

    public String getPackage_title_thumb() {
        return title_thumb;
    }

    public void setPackage_title_thumb(String package_title_thumb) {
        this.title_thumb = package_title_thumb;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }
}
