/*
 * Holds a shop item's detail reply: status, message and a data block with the package's info and a
 * list of its items. Item entries hold name, type, price and thumbnail as strings; the package
 * info holds ids, location, thumbnail, downloads, intro, detail image and purchase flag, plus a
 * fromDB flag, the only value in this file with a setter.
 */
package com.evneren.gugu.json2model.shop;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a shop item's details: its status, message and data.
 */
public class JMShopDetilData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private ShopDetilData data;

    public ShopDetilData getData() {
        return data;
    }

    /** A shop item: its package and the items in it. */
    public static class ShopDetilData implements Serializable {
    private MPackageInfo packageInfo;
    private List<ItemInfo> iteminfo;

    public MPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public List<ItemInfo> getIteminfo() {
        return iteminfo;
    }

        public static class ItemInfo implements Serializable {
    private String name;
    /**
     * type and price are strings here, while JMShopCatrgoryMoreData.Items keeps type as an int and
     * price as a string.
     */
    private String type;
    private String price;
    private String item_thumb;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getItem_thumb() {
        return item_thumb;
    }
        }

        public static class MPackageInfo implements Serializable {
    private String id;
    private String package_location;
    private String item_id;
    private String thumb;
    /**
     * downloads is a string, so counting or sorting by it needs parsing first.
     */
    private String downloads;
    private String intro;
    private String detail_image;
    private String has_buy;
    /**
     * fromDB defaults to false and changes only through setIsFromDB.
     */
    private boolean fromDB;

    public String getId() {
        return id;
    }

    public String getPackage_location() {
        return package_location;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getIntro() {
        return intro;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public void setIsFromDB(boolean isFromDB) {
        this.fromDB = isFromDB;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public boolean isFromDB() {
        return fromDB;
    }
        }
    }
}
