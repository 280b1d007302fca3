package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * The answer listing the user's published works: status, message and the works with their groups.
 */
public class MyComics implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;
    private MyComicsData data;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public MyComicsData getData() {
        return data;
    }

}
