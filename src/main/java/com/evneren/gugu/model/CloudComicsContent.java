package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class CloudComicsContent implements Serializable {
    //@@CloudComicsContent
    private String image;
    private int width;
    private int height;

    public String getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    //@@end CloudComicsContent
}
