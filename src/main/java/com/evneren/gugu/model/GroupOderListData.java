/*
 * Holds an integer has_follow value, which is zero until set, and a list of GroupOrderListInfo
 * entries, with plain accessors.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class GroupOderListData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int has_follow;
    //用新的实体类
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
