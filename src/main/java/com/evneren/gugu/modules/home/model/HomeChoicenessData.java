/*
 * Serializable holder for two lists: entries of type ChoicenessNewData and active blocks of type
 * HomeAddVal. Each setter stores the given reference and each getter returns it unchanged, so null
 * lists pass through as null.
 */
package com.evneren.gugu.modules.home.model;

import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.modules.home.val.HomeAddVal;

import java.io.Serializable;
import java.util.List;

public class HomeChoicenessData implements Serializable{


    private List<ChoicenessNewData> pos_list;
    /**
     * Typed with the deprecated HomeAddVal, so code that uses this field also uses that deprecated
     * type.
     */
    private List<HomeAddVal>        active_block;

    public List<ChoicenessNewData> getPos_list() {
        return pos_list;
    }

    public void setPos_list(List<ChoicenessNewData> pos_list) {
        this.pos_list = pos_list;
    }

    public List<HomeAddVal> getActive_block() {
        return active_block;
    }

    public void setActive_block(List<HomeAddVal> active_block) {
        this.active_block = active_block;
    }



}
