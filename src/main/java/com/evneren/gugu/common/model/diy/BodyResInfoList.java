package com.evneren.gugu.common.model.diy;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud resources of one body (action).
 */
public class BodyResInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DiyResInfo> res_list;

    public List<DiyResInfo> getRes_list() {
        return res_list;
    }
}
