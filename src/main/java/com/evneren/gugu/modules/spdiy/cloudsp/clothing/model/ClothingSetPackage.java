/*
 * Models a clothing set's display, gender, price and purchase fields, plus a nested SetAction
 * holding one entry's id, title and thumbnail. Like ClothingQPackage, set_sex, set_price_type,
 * set_price, discount_type and discount_cost are kept as strings and exposed as ints. Their
 * getters parse with TypeParseUtil.parseInt and their setters store String.valueOf. SetAction is
 * the input that ClothingPackage.conversionModel and conversionSetActionList turn into
 * ClothingAction objects.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

/**
 * group:云锁屏
 * desc:套装包
 */

public class ClothingSetPackage implements Serializable {
    /**
     * 套装ID
     */
    private String set_id;

    /**
     * 套装标题
     */
    private String set_title;

    /**
     * 套装缩略图URL
     */
    private String set_title_thumb;

    /**
     * 套装性别：
     * 1：男
     * 2：女
     */
    private String set_sex;

    /**
     * 价格类型
     */
    private String set_price_type;

    /**
     * 原价
     */
    private String set_price;

    /**
     * 是否购买 0否 1是
     */
    private int has_buy;

    /**
     * 是否为新套装 0 否 1 是
     */
    private int has_new;

    /**
     * 折扣类型
     */
    private String discount_type;

    /**
     * 折扣（VIP）
     */
    private double discount;

    /**
     * 特价
     */
    private String discount_cost;

    //套装包内作品数量
    private int set_count;
    //套装包内所属category_id
    private int categoryID;

    /**
     * 得到套装ID
     *
     * @return 套装ID
     */
    public String getSet_id() {
        return set_id;
    }

    /**
     * 设置套装ID
     *
     * @param set_id 套装ID
     */
    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    /**
     * 得到标题
     *
     * @return 标题
     */
    public String getSet_title() {
        return set_title;
    }

    /**
     * 设置标题
     *
     * @param set_title 标题
     */
    public void setSet_title(String set_title) {
        this.set_title = set_title;
    }

    /**
     * 得到套装缩略图URL
     *
     * @return 套装缩略图URL
     */
    public String getSet_title_thumb() {
        // The only getter in this class that replaces null: an unset thumbnail comes back as "",
        // so callers need no null check, and an unset value and an explicit "" read the same.
        return set_title_thumb==null?"":set_title_thumb;
    }

    /**
     * 设置套装缩略图URL
     *
     * @param set_title_thumb 缩略图URL
     */
    public void setSet_title_thumb(String set_title_thumb) {
        this.set_title_thumb = set_title_thumb;
    }

    /**
     * 获得套装性别：
     * 1：男
     * 2：女
     *
     * @return 套装性别：1：男 2：女
     */
    public int getSet_sex() {
        // Parsed from the stored string on each call; setSet_sex(2) stores "2", which the field
        // comment maps to female.
        return TypeParseUtil.parseInt(set_sex);
    }

    /**
     * 设置套装性别：
     * 1：男
     * 2：女
     *
     * @param set_sex 套装性别：1：男 2：女
     */
    public void setSet_sex(int set_sex) {
        this.set_sex = String.valueOf(set_sex);
    }

    public int getSet_price_type() {
        return TypeParseUtil.parseInt(set_price_type);
    }

    public void setSet_price_type(int set_price_type) {
        this.set_price_type = String.valueOf(set_price_type);
    }

    public int getSet_price() {
        return TypeParseUtil.parseInt(set_price);
    }

    public void setSet_price(int set_price) {
        this.set_price = String.valueOf(set_price);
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

    public int getDiscount_type() {
        // String-backed here but a plain int in ClothingPackage and ClothingSpPackage, so this
        // getter yields the int form those classes hold.
        return TypeParseUtil.parseInt(discount_type);
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = String.valueOf(discount_type);
    }

    public double getDiscount() {
        // Not string-backed; a plain double, matching ClothingPackage.discount.
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getDiscount_cost() {
        return TypeParseUtil.parseInt(discount_cost);
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = String.valueOf(discount_cost);
    }

    public int getSet_count() {
        // set_count and categoryID are plain ints, read and written without parsing.
        return set_count;
    }

    public void setSet_count(int set_count) {
        this.set_count = set_count;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * Static nested class, so it is created without an enclosing ClothingSetPackage, and it is
     * Serializable on its own.
     */
    public static class SetAction implements Serializable {
        /**
         * ClothingPackage.conversionModel copies package_id to ClothingAction.id, package_title to
         * title and package_title_thumb to title_thumb.
         */
        private String package_id;
        private String package_title;
        private String package_title_thumb;

        /**
         * 动作ID
         *
         * @return ActionID
         */
        public String getPackage_id() {
            return package_id;
        }

        /**
         * 动作ID
         *
         * @param package_id ActionID
         */
        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        /**
         * 得到动作标题
         *
         * @return 动作标题
         */
        public String getPackage_title() {
            return package_title;
        }

        /**
         * 设置动作标题
         *
         * @param package_title 动作标题
         */
        public void setPackage_title(String package_title) {
            this.package_title = package_title;
        }

        /**
         * 得到动作背景图片URL
         * 缩略图
         *
         * @return 动作背景图片URL
         */
        public String getPackage_title_thumb() {
            // Unlike getSet_title_thumb, this returns the field as it is, null included, and the
            // converter hands that value to ClothingAction.setTitle_thumb.
            return package_title_thumb;
        }

        /**
         * 设置动作背景图片URL
         * 缩略图
         *
         * @param package_title_thumb 动作背景图片URL
         */
        public void setPackage_title_thumb(String package_title_thumb) {
            this.package_title_thumb = package_title_thumb;
        }
    }
}
