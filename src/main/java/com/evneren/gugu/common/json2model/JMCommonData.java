/*
 * Plain getters and setters for the status, message and payload. Nothing here checks the status,
 * so readers test it themselves before using the data.
 */
package com.evneren.gugu.common.json2model;

import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.model.data;

/**
 * Reply whose data part is the shared payload {@link data}.
 */
public class JMCommonData {
    private String status;
    private Message message;
    private data data;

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

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }
}
