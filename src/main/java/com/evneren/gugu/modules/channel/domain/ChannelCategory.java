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

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
