/*
 * A serializable item with a tag that can be read and written, and a selection flag that can only
 * be set.
 */
package com.evneren.gugu.widget.elementshop;

import java.io.Serializable;

public class BaseData implements Serializable {
    private String tag;
    private boolean isSelect;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
