/*
 * A package record with item id, thumbnail, detail image, name, location, downloads and type. It
 * holds four ids: the string item_id and the ints id, db_id and packageId. id, db_id, name and
 * type have getters only, and packageId has a setter only; the remaining fields can be both read
 * and written.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class packaget implements Serializable {
    private String item_id;
    private String thumb;
    private int id;
    private String detail_image;
    private int db_id;
    private String name;
    private String package_location;
    private int packageId;
    /**
     * A string, set and read as given; this class does not count or parse it.
     */
    private String downloads;
    private int type;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getId() {
        return id;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public void setDetail_image(String detail_image) {
        this.detail_image = detail_image;
    }

    public int getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }

    public String getPackage_location() {
        return package_location;
    }

    public void setPackage_location(String package_location) {
        this.package_location = package_location;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public int getType() {
        return type;
    }
}
