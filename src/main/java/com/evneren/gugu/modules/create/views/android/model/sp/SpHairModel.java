package com.evneren.gugu.modules.create.views.android.model.sp;

import java.io.Serializable;

/**
 * One hair package of the comic editor's hair menu ("package_base_list").
 */
public class SpHairModel implements Serializable {

    private String package_id;
    private int category_id;
    private String title_thumb;

    public String getPackage_id() {
        return package_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }
}
