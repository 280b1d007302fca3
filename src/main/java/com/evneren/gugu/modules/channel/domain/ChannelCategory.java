/*
 * A channel category with a read-only id and name, plus a select flag that is the only field with
 * a setter.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelCategory implements Serializable {

    private String category_id;
    private boolean select;
    private String category_name;

    public String getCategory_id() {
        return category_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCategory_name() {
        return category_name;
    }
}
