/*
 * Selectable tag: a title and a checked flag that can both be read and changed, plus an id that is
 * only written here.
 */
package com.evneren.gugu.model.tag;

import java.io.Serializable;

public class Tag implements Serializable {
    private String title;
    private boolean checked;
    private int id;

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

    public void setId(int id) {
        this.id = id;
    }
}
