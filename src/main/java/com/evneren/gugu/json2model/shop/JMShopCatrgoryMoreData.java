/*
 * Holds a reply with status, message and a page of category items. Unlike the other shop replies
 * here, each item mixes read-only values (id, thumbnail, name, type, price) with fields that also
 * have setters: the download flag, the purchase flag, a progress value and whether it came from
 * the local database.
 */
package com.evneren.gugu.json2model.shop;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a page of a category's items: its status, message and data.
 */
public class JMShopCatrgoryMoreData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private ShopCatrgoryMoreData data;

    public ShopCatrgoryMoreData getData() {
        return data;
    }

    /** A page of a category's items. */
    public static class ShopCatrgoryMoreData implements Serializable {
    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }

        public static class Items implements Serializable {
    private String id;
    private String package_thumb;
    private String name;
    /**
     * download has two getters, getDownload and isDownload, returning the same field;
     * setIsDownload changes it.
     */
    private boolean download;
    private int type;
    /**
     * has_buy is an int here but a String in JMShopDetilData.MPackageInfo.
     */
    private int has_buy;
    /**
     * setmProgress stores any int as given, with no range check.
     */
    private int mProgress;
    private boolean fromDB;
    private String price;

    public String getId() {
        return id;
    }

    public void setIsFromDB(boolean isFromDB) {
        this.fromDB = isFromDB;
    }

    public String getPackage_thumb() {
        return package_thumb;
    }

    public String getName() {
        return name;
    }

    public boolean getDownload() {
        return download;
    }

    public boolean isDownload() {
        return download;
    }

    public int getType() {
        return type;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public boolean isFromDB() {
        return fromDB;
    }

    public String getPrice() {
        return price;
    }

    public void setIsDownload(boolean isDownload) {
        this.download = isDownload;
    }
        }
    }
}
