/*
 * One sort option: an id, a display name and a select flag. Only select has a setter, so a list of
 * these options can track the chosen one in place.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelSort implements Serializable {

    private String sort_id;
    private boolean select;
    private String sort_name;

    public String getSort_id() {
        return sort_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSort_name() {
        return sort_name;
    }
}
