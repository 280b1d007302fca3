package com.evneren.gugu.common.model.diy;

import com.evneren.gugu.common.model.resatom;

import java.io.Serializable;
import java.util.List;

/**
 * One cloud DIY resource (a body, face or part) with the atoms it is drawn from.
 */
public class DiyResInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String res_id;
    private int category_id;
    private int sp_type;
    private List<resatom> resatom_list;

    public String getRes_id() {
        return res_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    /**
     * The atoms, each stamped with this resource's id, category and sp type, which the atoms
     * themselves do not carry. Null when the resource has no atom list.
     */
    public List<resatom> toResatomList() {
        if (resatom_list == null) {
            return null;
        }
        for (resatom atom : resatom_list) {
            atom.setRes_id(res_id);
            atom.setCategory_id(category_id);
            atom.setSp_type(sp_type);
        }
        return resatom_list;
    }
}
