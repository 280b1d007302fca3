package com.evneren.gugu.model.tag;

import java.io.Serializable;
import java.util.List;

public class Tag implements Serializable {
    //@@Tag
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }
    //@@end Tag
}
