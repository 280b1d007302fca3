/*
 * Holds one shop item for adding characters: an id, an image, a resource count and a resource
 * type, all read through getters only.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class AddCharacterCountShopBean implements Serializable {

    private String item_id;
    private String item_image;
    private int res_num;
    private int res_type;

    public String getItem_id() {
        return item_id;
    }

    public String getItem_image() {
        return item_image;
    }

    public int getRes_num() {
        return res_num;
    }

    public int getRes_type() {
        return res_type;
    }
}
