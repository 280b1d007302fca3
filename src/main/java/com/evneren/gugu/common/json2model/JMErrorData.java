package com.evneren.gugu.common.json2model;

import com.evneren.gugu.common.model.Error;
import com.evneren.gugu.common.model.Message;

/**
 * Error reply: the message to show and the error code in the data part.
 */
public class JMErrorData {
    private String status;
    private Message message;
    private Error data;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public Error getData() {
        return data;
    }
}
