package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * Status and message of a reply; model classes of single replies extend it.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
