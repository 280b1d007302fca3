package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to buying a cloud package: its status, message and data.
 */
public class JMBuyCloudData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private BuyCloudData data;

    public BuyCloudData getData() {
        return data;
    }

    //@@JMBuyCloudData

    /** What the user owns after buying. */
    public static class BuyCloudData implements Serializable {
        //@@BuyCloudData
    private Asset asset;

    public Asset getAsset() {
        return asset;
    }
    //@@end BuyCloudData

        public static class Asset implements Serializable {
            //@@Asset
    private int coins;

    public int getCoins() {
        return coins;
    }
    //@@end Asset
        }
    }
}
