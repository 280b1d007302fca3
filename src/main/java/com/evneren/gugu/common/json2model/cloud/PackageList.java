/*
 * Holds one cloud package read from a server listing as plain fields, each with a getter and
 * setter except diy_package, which has only a getter. The field names keep the snake_case of the
 * incoming keys, so a name-based JSON mapper fills them without annotations, and renaming a field
 * would change the key it binds. A package's resources hang off res_list as ResList objects.
 * Absent numeric keys leave 0, and absent text or lists leave null.
 */
package com.evneren.gugu.common.json2model.cloud;

import java.io.Serializable;
import java.util.List;

/**
 * A cloud resource package as the server lists it: price and discount, whether it is bought or
 * new, and its resources.
 */
public class PackageList implements Serializable {
    /**
     * The identifier is fixed at 1, so Java serialization still reads older saved copies after
     * fields are added, and a field missing from the stream just takes its default.
     */
    private static final long serialVersionUID = 1L;

    private int package_id;
    private String name;
    private String cloud_columns_id;
    private String category_id;
    private int sp_type;
    private int item_id;
    private String title_image;
    private int price;
    private int discount_type;
    private String discount;
    private int discount_cost;
    private String write_image;
    private String write_name;
    /**
     * has_buy and has_new are numbers, not booleans, and a reply without them leaves 0.
     */
    private int has_buy;
    private int has_new;
    private int block_size;
    /**
     * May be null when the reply has no list, so callers check before iterating; its elements are
     * ResList, itself Serializable, which lets the whole package be written out.
     */
    private List<ResList> res_list;
    /**
     * Set only for sprite (PCK) packages.
     */
    private DIYpackage diy_package;

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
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

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getDiscount_cost() {
        return discount_cost;
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = discount_cost;
    }

    public String getWrite_image() {
        return write_image;
    }

    public void setWrite_image(String write_image) {
        this.write_image = write_image;
    }

    public String getWrite_name() {
        return write_name;
    }

    public void setWrite_name(String write_name) {
        this.write_name = write_name;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public int getBlock_size() {
        return block_size;
    }

    public void setBlock_size(int block_size) {
        this.block_size = block_size;
    }

    public List<ResList> getRes_list() {
        return res_list;
    }

    public void setRes_list(List<ResList> res_list) {
        this.res_list = res_list;
    }

    /**
     * There is no setter, so a package built through its setters always answers null here; only a
     * deserializer writing the field directly makes it non-null.
     */
    public DIYpackage getDiy_package() {
        return diy_package;
    }

    /**
     * 是否是PCK格式; only its presence is read.
     */
    public static class DIYpackage implements Serializable {
        /**
         * Declared Serializable with its own identifier so a PackageList holding one can still be
         * serialized; a non-serializable value in this field would make writing the package fail.
         */
        private static final long serialVersionUID = 1L;
    }
}
