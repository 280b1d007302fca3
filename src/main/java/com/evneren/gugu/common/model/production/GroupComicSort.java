package com.evneren.gugu.common.model.production;

import com.evneren.gugu.common.model.Message;
import java.io.Serializable;

/**
 * The answer to reordering the comics of a group.
 */
public class GroupComicSort implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

}
