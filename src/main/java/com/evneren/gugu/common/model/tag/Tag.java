package com.evneren.gugu.common.model.tag;

import java.io.Serializable;

/**
 * A search tag kept in the local database: its id, title and whether it is checked.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
