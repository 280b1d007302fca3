package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

public class IndexData implements Serializable {
    //@@IndexData
    private boolean select;
    private String name;
    private String tag;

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
    //@@end IndexData
}
