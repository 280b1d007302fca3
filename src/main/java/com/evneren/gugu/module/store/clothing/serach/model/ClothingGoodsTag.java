/*
 * Holds one product tag as a type code plus display text. When the given text is empty, the
 * constructor fills it from the type: TYPE_NEW and TYPE_FREE get fixed labels, while TYPE_NORMAL
 * and TYPE_DISCOUNT stay empty.
 */
package com.evneren.gugu.module.store.clothing.serach.model;

import android.text.TextUtils;

public class ClothingGoodsTag {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_NEW = 2;
    public static final int TYPE_FREE = 3;

    public int type;
    public String tagStr;

    public ClothingGoodsTag(int type, String tagStr) {
        this.type = type;
        if (TextUtils.isEmpty(tagStr)) {
            this.tagStr = createStrWithType(type);
        } else {
            this.tagStr = tagStr;
        }
    }

    /**
     * Any type outside the four constants also yields the empty string, because the switch has no
     * default branch.
     */
    private String createStrWithType(int type) {
        String tagStr = "";
        switch (type) {
            case TYPE_NORMAL:
            case TYPE_DISCOUNT:
                break;
            case TYPE_NEW:
                tagStr = "上新";
                break;
            case TYPE_FREE:
                tagStr = "限免";
                break;
        }
        return tagStr;
    }
}
