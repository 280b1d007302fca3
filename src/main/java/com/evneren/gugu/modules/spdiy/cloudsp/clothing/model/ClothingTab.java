/*
 * Serializable tab descriptor with an image, a numeric id, a name and a new flag, plus a string
 * key constant and tab id constants.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import java.io.Serializable;

public class ClothingTab implements Serializable {
    public static final String KEY_CLOTHING_TYPE = "key_clothing_type";

    public static final int TAB_REC = 0;
    public static final int TAB_HAIR = 1;
    public static final int TAB_FACE = 2;
    public static final int TAB_PHIZ = 3;
    public static final int TAB_CLOTHING = 4;

    /**
     * The gift tab id is 100, set apart from the consecutive ids 0 to 4 of the regular tabs above.
     */
    public static final int TAB_GIFT = 100;

    private String tab_image;
    private int type_id;
    private String name;
    private int has_new;
    public int testResImg;

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public String getTab_image() {
        return tab_image;
    }

    public void setTab_image(String tab_image) {
        this.tab_image = tab_image;
    }

    /**
     * The tab_ accessors wrap the fields name and type_id, so the accessor names differ from the
     * stored field names.
     */
    public String getTab_name() {
        return name;
    }

    public void setTab_name(String name) {
        this.name = name;
    }

    public int getTab_id() {
        return type_id;
    }

    public void setTab_id(int type_id) {
        this.type_id = type_id;
    }
}
