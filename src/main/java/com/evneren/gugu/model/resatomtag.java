package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class resatomtag implements Serializable {
    //@@resatomtag
    private String tag;
    private String db_id;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDb_id() {
        return db_id;
    }
    //@@end resatomtag
}
