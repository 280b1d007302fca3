package com.evneren.gugu.modules.cloud.domain;

import java.io.Serializable;
import java.util.List;

public class IndexData implements Serializable {

    private boolean select;
    private String name;
    private String tag;
    private int columns_id;

    public boolean isSelect() {
        return select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getColumns_id() {
        return columns_id;
    }

    public void setColumns_id(int columns_id) {
        this.columns_id = columns_id;
    }
}
