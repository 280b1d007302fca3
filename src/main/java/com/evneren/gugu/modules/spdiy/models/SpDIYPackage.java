/*
 * Holds one saved set as listed in the set menu; SpPackageMenuModel reads set_title as the cell
 * caption, set_title_thumb as the cell image and has_new for the new tag. has_new and is_selected
 * are ints rather than booleans, and only the value 1 turns the flag on. Every field has a getter
 * and a setter, and the class is Serializable.
 */
package com.evneren.gugu.modules.spdiy.models;

import java.io.Serializable;

/**
 * One of the user's saved sets (套装) in the sp-DIY menu.
 */
public class SpDIYPackage implements Serializable {

    // 套装id
    private String set_id;
    /**
     * Shown as the caption under the set's cell.
     */
    private String set_title;
    /**
     * Image URL for the set's cell.
     */
    private String set_title_thumb;
    // 1 有新内容
    private int has_new;
    // 1 当前选中
    private int is_selected;

    public String getSet_id() {
        return set_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public String getSet_title() {
        return set_title;
    }

    public void setSet_title(String set_title) {
        this.set_title = set_title;
    }

    public String getSet_title_thumb() {
        return set_title_thumb;
    }

    public void setSet_title_thumb(String set_title_thumb) {
        this.set_title_thumb = set_title_thumb;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public int getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }
}
