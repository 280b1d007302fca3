/*
 * A resource package: a package id and an int package_type, category and column ids, a name, a
 * thumbnail and a has_new int flag.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class PackageInfo {
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("column_id")
    public String columnId;
    @SerializedName("has_new")
    public int hasNew;
    @SerializedName("name")
    public String name;
    @SerializedName("package_id")
    public String packageId;
    @SerializedName("package_type")
    public int packageType;
    @SerializedName("thumbnail")
    public String thumbnail;
}
