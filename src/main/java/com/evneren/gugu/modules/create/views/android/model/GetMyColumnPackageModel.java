/*
 * Holds one resource package of a column: its id, name, title image and an int flag for new
 * content. getNewTag turns that flag into a boolean.
 */
package com.evneren.gugu.modules.create.views.android.model;

import java.io.Serializable;

/**
 * One resource package of a column.
 */
public class GetMyColumnPackageModel implements Serializable {

    // 资源包id
    private String package_id;
    private String name;
    private String title_image;
    // 1 有新内容
    private int has_new;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    /**
     * The boolean is derived from has_new and not stored. It is true only when has_new is exactly
     * 1, so 1 gives true, while 0 or 2 give false.
     */
    public boolean getNewTag() {
        return has_new == 1;
    }
}
