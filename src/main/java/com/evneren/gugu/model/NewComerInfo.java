package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class NewComerInfo implements Serializable {
    //@@NewComerInfo
    private String title_image;

    public String getTitle_image() {
        return title_image;
    }
    //@@end NewComerInfo
}
