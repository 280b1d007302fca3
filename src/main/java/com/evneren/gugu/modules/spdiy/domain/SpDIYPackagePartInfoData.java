/*
 * Serializable wrapper around one list of ResAllSteeringData entries; the setter stores the given
 * list reference and the getter returns it.
 */
package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;
import java.util.List;

public class SpDIYPackagePartInfoData implements Serializable {
    private List<ResAllSteeringData> res_list;

    public List<ResAllSteeringData> getRes_list() {
        return res_list;
    }

    public void setRes_list(List<ResAllSteeringData> res_list) {
        this.res_list = res_list;
    }
}
