package com.evneren.gugu.modules.cloud.domain;

import com.evneren.gugu.common.widget.elementshop.BaseData;

/**
 * An index entry of the cloud lists; its tag comes from {@link BaseData}.
 */
public class IndexData extends BaseData {

    private boolean select;
    private String name;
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

    public int getColumns_id() {
        return columns_id;
    }

    public void setColumns_id(int columns_id) {
        this.columns_id = columns_id;
    }
}
