package com.evneren.gugu.widget.elementshop;

import java.io.Serializable;
import java.util.List;

public class BaseData implements Serializable {
    //@@BaseData
    private String tag;
    private boolean isSelect;

    public String getTag() {
        return tag;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
    //@@end BaseData
}
