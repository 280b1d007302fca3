package com.evneren.gugu.model.tag;

import java.io.Serializable;
import java.util.List;

public class Tag implements Serializable {
    //@@Tag
    private String title;

    public String getTitle() {
        return title;
    }
    //@@end Tag
}
