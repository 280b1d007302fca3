/*
 * Holds one named, tagged entry with a selected flag; only the flag and name can be read, and only
 * the name and tag can be set.
 */
package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;

public class IndexData implements Serializable {
    private boolean select;
    private String name;
    private String tag;

    public boolean isSelect() {
        return select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
