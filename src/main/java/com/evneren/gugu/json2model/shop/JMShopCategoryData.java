package com.evneren.gugu.json2model.shop;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the shop categories: its status, message and data.
 */
public class JMShopCategoryData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private List<ShopCategory> data;

    public List<ShopCategory> getData() {
        return data;
    }

    //@@JMShopCategoryData

    /** A category with its description and its first items. */
    public static class ShopCategory implements Serializable {
        //@@ShopCategory
    private CategoryInfo info;
    private List<Items> items;

    public CategoryInfo getInfo() {
        return info;
    }

    public List<Items> getItems() {
        return items;
    }
    //@@end ShopCategory

        public static class CategoryInfo implements Serializable {
            //@@CategoryInfo
    private String icon;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
    //@@end CategoryInfo
        }

        public static class CategoryItem implements Serializable {
            //@@CategoryItem
    private String id;
    private String name;
    private String package_thumb;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackage_thumb() {
        return package_thumb;
    }
    //@@end CategoryItem
        }
    }
}
