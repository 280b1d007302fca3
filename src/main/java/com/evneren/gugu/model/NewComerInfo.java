/*
 * Holds one title_image string, read through its getter.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class NewComerInfo implements Serializable {
    private String title_image;

    public String getTitle_image() {
        return title_image;
    }
}
