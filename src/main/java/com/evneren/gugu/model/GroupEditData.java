package com.evneren.gugu.model;

import java.io.Serializable;

/**
 * The server's answer to editing a comic strip: its status, message and data.
 */
public class GroupEditData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private MyComicGroupCountData data;

    public MyComicGroupCountData getData() {
        return data;
    }

    /** The edited comic strip. */
    public static class MyComicGroupCountData implements Serializable {
    private String name;
    private String title_image;

    public String getName() {
        return name;
    }

    public String getTitle_image() {
        return title_image;
    }
    }
}
