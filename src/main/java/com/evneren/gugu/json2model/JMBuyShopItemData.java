package com.evneren.gugu.json2model;

import com.evneren.gugu.model.BuyShopData;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to buying a shop item: its status, message and data.
 */
public class JMBuyShopItemData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private BuyShopData data;

    public BuyShopData getData() {
        return data;
    }

}
