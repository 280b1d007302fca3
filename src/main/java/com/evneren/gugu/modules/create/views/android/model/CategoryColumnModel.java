package com.evneren.gugu.modules.create.views.android.model;

import java.io.Serializable;

/**
 * One column (category tab) of a cloud resource category.
 */
public class CategoryColumnModel implements Serializable {

    // 栏目id, -1 历史 0 全部
    private String column_id;
    // 栏目名
    private String name;
    // 当前选中, not part of the response
    private boolean select;

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
