package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class resatomtag implements Serializable {
    //@@resatomtag
    private int tag;
    private String db_id;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getDb_id() {
        return db_id;
    }
    //@@end resatomtag
}
