package com.evneren.gugu.model.production;

import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to sorting a comic strip's comics: its status and message.
 */
public class GroupComicSort implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

}
