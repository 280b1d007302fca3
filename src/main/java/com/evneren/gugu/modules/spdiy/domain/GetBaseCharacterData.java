package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The base character of one gender: its direction and the parts it is built from.
 */
public class GetBaseCharacterData implements Serializable {

    // 朝向
    private String direction;
    // 基础部件
    private List<SpDiyResatom> baseResList;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public List<SpDiyResatom> getBaseResList() {
        return baseResList;
    }

    public void setBaseResList(List<SpDiyResatom> baseResList) {
        this.baseResList = baseResList;
    }
}
