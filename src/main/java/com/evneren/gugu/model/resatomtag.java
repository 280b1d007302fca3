/*
 * Pairs a tag text with a resatom id and a database id; the tag text is the only field with a
 * setter.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class resatomtag implements Serializable {
    // Columns the editor's database queries read.
    private int resatom_id;
    private String tag;
    private int db_id;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDb_id() {
        return db_id;
    }
}
