package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;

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

    /** What the user owns after buying. */
    public static class BuyCloudData implements Serializable {
    private Asset asset;

    public Asset getAsset() {
        return asset;
    }

        public static class Asset implements Serializable {
    private int coins;

    public int getCoins() {
        return coins;
    }
        }
    }
}
