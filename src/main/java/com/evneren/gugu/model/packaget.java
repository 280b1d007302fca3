package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class packaget implements Serializable {
    //@@packaget
    private String item_id;
    private String thumb;
    private String id;
    private String detail_image;
    private String db_id;
    private String name;
    private String package_location;
    private int packageId;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public String getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }

    public String getPackage_location() {
        return package_location;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }
    //@@end packaget
}
