/*
 * Carries an integer follow flag together with a list of GroupOrderListInfo entries as one
 * Serializable holder. It has no logic beyond its getters and setters.
 */
package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;
import java.util.List;

public class GroupOrderListData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is an int flag rather than a boolean, so it reads 0 until it is set.
     */
    private int has_follow;

    /**
     * This stays null until setList is called; nothing here substitutes an empty list.
     */
    private List<GroupOrderListInfo> list;

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public List<GroupOrderListInfo> getList() {
        return list;
    }

    public void setList(List<GroupOrderListInfo> list) {
        this.list = list;
    }

}
