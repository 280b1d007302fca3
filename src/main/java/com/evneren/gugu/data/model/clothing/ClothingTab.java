/*
 * Holds one clothing category tab read from JSON, and defines the tab id codes and an extras key
 * for callers. The accessors rename the JSON fields, so getTab_id reads type_id and getTab_name
 * reads name.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClothingTab implements Serializable {
    public static final String KEY_CLOTHING_TYPE     = "key_clothing_type";
    /**
     * Fixed tab ids. Gift is 100, set apart from the consecutive range 0 to 4.
     */
    public static final int    TAB_REC               = 0;
    public static final int    TAB_HAIR              = 1;
    public static final int    TAB_FACE              = 2;
    public static final int    TAB_PHIZ              = 3;
    public static final int    TAB_CLOTHING          = 4;
    public static final int    TAB_GIFT              = 100;

    @SerializedName("type_id") private int type_id;
    @SerializedName("name") private String name;
    @SerializedName("tab_image") private String tab_image;
    /**
     * Stored as an int flag rather than a boolean, and returned unchanged by getHas_new.
     */
    @SerializedName("has_new") private int has_new;

    @SerializedName("testResImg") public int testResImg;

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

    public String getTab_name() {
        return name;
    }

    public void setTab_name(String name) {
        this.name = name;
    }

    public int getTab_id() {
        return type_id;
    }

    public void setTab_id(int tab_id) {
        this.type_id = tab_id;
    }

}
