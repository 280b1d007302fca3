/*
 * Bundles an item code, creation time, method, price type, a string data field, an error code, an
 * Assets object and a list of achievement entries. Each field has a getter and a setter.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class BuyShopData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String created;
    private Assets assets;
    private String item_code;
    private String method;
    private String price_type;
    /**
     * data and error_code are plain strings, so any structure inside them is left for the caller
     * to parse.
     */
    private String data;
    private String error_code;
    /**
     * Nothing here initializes this list, so it stays null until it is set and callers should
     * check before iterating.
     */
    private List<achievement> achievement;

    public String getItem_code() {
        return item_code;
    }
    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }

    public String getPrice_type() {
        return price_type;
    }
    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }

    public Assets getAssets() {
        return assets;
    }
    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public String getData() {
        return data;
    }
    public String getError_code() {
        return error_code;
    }
    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
    public void setData(String data) {
        this.data = data;
    }
    public List<achievement> getAchievement() {
        return achievement;
    }
    public void setAchievement(List<achievement> achievement) {
        this.achievement = achievement;
    }
}
