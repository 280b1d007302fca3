package com.evneren.gugu.json2model.shop;

import java.io.Serializable;
import java.util.List;

public class JMGetPurchaseHistoryData implements Serializable {
    //@@JMGetPurchaseHistoryData
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end JMGetPurchaseHistoryData
}
