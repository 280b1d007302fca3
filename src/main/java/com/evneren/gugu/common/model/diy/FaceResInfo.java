package com.evneren.gugu.common.model.diy;

import java.io.Serializable;
import java.util.List;

/**
 * A cloud face resource, with the ids of the resources that still have to be checked against it.
 */
public class FaceResInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private DiyResInfo res_info;
    private List<String> check_res_id_list;

    public DiyResInfo getRes_info() {
        return res_info;
    }

    public List<String> getCheckResIdList() {
        return check_res_id_list;
    }
}
