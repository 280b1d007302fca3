/*
 * Holds the shop categories reply: status, message and a list of categories. Each category pairs
 * an info block, with icon, title and id, and a list of items, each with id, name and package
 * thumbnail; every value is a string read through getters, and none can be set.
 */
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

    /** A category with its description and its first items. */
    public static class ShopCategory implements Serializable {
    /**
     * info describes the category itself, while items lists its entries; the two are read
     * separately.
     */
    private CategoryInfo info;
    private List<CategoryItem> items;

    public CategoryInfo getInfo() {
        return info;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

        public static class CategoryInfo implements Serializable {
    private String icon;
    private String title;
    private String id;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
        }

        /**
         * These items carry only id, name and thumbnail; JMShopCatrgoryMoreData.Items adds type,
         * price, purchase and download state.
         */
        public static class CategoryItem implements Serializable {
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
        }
    }
}
