package com.evneren.gugu.json2model.shop;

import com.evneren.gugu.model.message;
import com.evneren.gugu.model.shop;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the purchase history: its status, message and data.
 */
public class JMGetPurchaseHistoryData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private List<shop> data;

    public List<shop> getData() {
        return data;
    }

}
