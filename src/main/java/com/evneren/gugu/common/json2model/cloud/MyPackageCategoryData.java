/*
 * Serializable value object for one package category entry. Its identifiers, name, title and
 * writer images, price and writer name are kept as strings, alongside ints and a flag for block
 * size, selection, position and a drawable resource. Every member is a plain get/set pair except
 * two reads: getNewTag turns the integer has_new into a boolean, and getDefaulticontype never
 * returns null. toString lists most fields, but not all of them.
 */
package com.evneren.gugu.common.json2model.cloud;

import java.io.Serializable;

public class MyPackageCategoryData implements Serializable {

    private String package_id;
    private String name;
    private String cloud_columns_id;
    private String sp_type;
    private String item_id;
    private String title_image;
    private String price;
    private String writer_image;
    private String writer_name;
    private String category_id;
    /**
     * Starts empty, but setDefaulticontype can still store null here; the getter turns that back
     * into an empty string.
     */
    private String defaulticontype = "";
    private int block_size;
    private boolean isSelect;
    private int position;
    private int drawableRes;
    private int has_new; // 1 是新 0 不是新

    /**
     * True only when has_new is exactly 1. The value 0, any other number, and the default 0 of a
     * field that was never set all read as false.
     */
    public boolean getNewTag() {
        return has_new == 1;
    }

    /**
     * has_new has no getter of its own, so callers read it only through getNewTag.
     */
    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The parameter is named select but writes the isSelect field, which isSelect() reads back.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getBlock_size() {
        return block_size;
    }

    public void setBlock_size(int block_size) {
        this.block_size = block_size;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCloud_columns_id() {
        return cloud_columns_id;
    }

    public void setCloud_columns_id(String cloud_columns_id) {
        this.cloud_columns_id = cloud_columns_id;
    }

    public String getSp_type() {
        return sp_type;
    }

    public void setSp_type(String sp_type) {
        this.sp_type = sp_type;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWriter_image() {
        return writer_image;
    }

    public void setWriter_image(String writer_image) {
        this.writer_image = writer_image;
    }

    public String getWriter_name() {
        return writer_name;
    }

    public void setWriter_name(String writer_name) {
        this.writer_name = writer_name;
    }

    public String getDefaulticontype() {
        // For example, after setDefaulticontype(null) this returns "" instead of null, so callers
        // can compare or concatenate without a null check.
        return defaulticontype == null ? "" : defaulticontype;
    }

    public void setDefaulticontype(String defaulticontype) {
        // Stores the value as given, including null.
        this.defaulticontype = defaulticontype;
    }

    @Override
    public String toString() {
        // drawableRes and has_new are left out. defaulticontype is printed raw, so a null stored
        // through the setter shows here as null rather than as an empty string.
        return "MyPackageCategoryData{" +
                "package_id='" + package_id + '\'' +
                ", name='" + name + '\'' +
                ", cloud_columns_id='" + cloud_columns_id + '\'' +
                ", sp_type='" + sp_type + '\'' +
                ", item_id='" + item_id + '\'' +
                ", title_image='" + title_image + '\'' +
                ", price='" + price + '\'' +
                ", writer_image='" + writer_image + '\'' +
                ", writer_name='" + writer_name + '\'' +
                ", category_id='" + category_id + '\'' +
                ", defaulticontype='" + defaulticontype + '\'' +
                ", block_size=" + block_size +
                ", isSelect=" + isSelect +
                ", position=" + position +
                '}';
    }
}
