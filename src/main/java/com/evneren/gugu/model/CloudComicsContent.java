/*
 * One image of a cloud comic: an image string with an int width and height, read through getters
 * only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class CloudComicsContent implements Serializable {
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
}
