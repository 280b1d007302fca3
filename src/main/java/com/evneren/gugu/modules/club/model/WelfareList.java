/*
 * Wraps one list of Welfare items under goods_list, with a getter and a setter; the list is null
 * until it is set.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class WelfareList implements Serializable {

    private List<Welfare> goods_list;

    public List<Welfare> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<Welfare> goods_list) {
        this.goods_list = goods_list;
    }
}
