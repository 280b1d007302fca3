/*
 * Serializable wrapper whose only content is a list of DiyResInfo under res_info, null until set.
 */
package com.evneren.gugu.common.model.diy;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud resources of one part.
 */
public class ResInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DiyResInfo> res_info;

    public List<DiyResInfo> getRes_info() {
        return res_info;
    }
}
