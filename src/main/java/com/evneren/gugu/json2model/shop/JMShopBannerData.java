/*
 * Holds the shop banner reply: status, message and a list of banners, each with a featured image,
 * a name and an id, all strings read through getters only.
 */
package com.evneren.gugu.json2model.shop;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the shop banners: its status, message and data.
 */
public class JMShopBannerData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    /**
     * Stays null until filled, so callers that iterate it need a null check.
     */
    private List<ShopBannerData> data;

    public List<ShopBannerData> getData() {
        return data;
    }

    /** One banner of the shop. */
    public static class ShopBannerData implements Serializable {
    private String featured_image;
    private String name;
    private String id;

    public String getFeatured_image() {
        return featured_image;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
    }
}
