package com.evneren.gugu.common.model.diy;

import com.evneren.gugu.common.model.res;

import java.io.Serializable;
import java.util.List;

/**
 * One page of DIY resources as the create menus list them.
 */
public class SimpleResList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<res> res_list;

    public List<res> getRes_list() {
        return res_list;
    }
}
