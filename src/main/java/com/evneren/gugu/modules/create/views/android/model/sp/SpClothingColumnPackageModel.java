/*
 * Holds one clothing package of a column. Here the new-content flag is a String, unlike the int
 * has_new flag elsewhere.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import java.io.Serializable;

/**
 * One clothing package of a column ("package_list" of get_my_column_package).
 */
public class SpClothingColumnPackageModel implements Serializable {

    private int package_id;
    private String title;
    private String title_thumb;
    // "1" 有新内容
    private String is_new;

    public int getPackage_id() {
        return package_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    /**
     * The literal "1" is compared first, so a null or any other string gives false instead of
     * throwing.
     */
    public boolean getNewTag() {
        return "1".equals(is_new);
    }
}
