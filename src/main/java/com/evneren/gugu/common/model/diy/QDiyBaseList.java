package com.evneren.gugu.common.model.diy;

import java.io.Serializable;
import java.util.List;

/**
 * The Q-style DIY base resources (bodies) of one gender.
 */
public class QDiyBaseList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DiyResInfo> qdiy_base_list;

    public List<DiyResInfo> getQdiy_base_list() {
        return qdiy_base_list;
    }
}
