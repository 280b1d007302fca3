package com.evneren.gugu.module.search.data;

import java.io.Serializable;
import java.util.List;

public class SearchTitleMore implements Serializable {

    private String title;
    private String count;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
