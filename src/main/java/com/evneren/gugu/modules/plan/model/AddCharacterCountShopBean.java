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

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public int getRes_num() {
        return res_num;
    }

    public void setRes_num(int res_num) {
        this.res_num = res_num;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }
}
