/*
 * Holds one clothing package's display, pricing, purchase-state and selection fields, and builds
 * instances from other model shapes. One static converter copies a ClothingQPackage into a
 * ClothingPackage field by field. An overload of it turns a ClothingSetPackage.SetAction into a
 * ClothingAction. The two list methods apply these converters to each element in input order.
 * Fields the converters never touch keep Java defaults, so a package built from ClothingQPackage
 * has discount 0.0, typeID 0, a null imgAction, a null recommend_id and isSelect false.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * group:云锁屏
 * desc:Model表示套装包
 */

public class ClothingPackage implements Serializable {
    /**
     * Set explicitly, so the serialization runtime uses this value instead of one computed from
     * the class's shape; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1;

    private String id;//套装ID
    /**
     * Selection flag only; neither converter sets it, so converted packages start unselected.
     */
    private boolean isSelect;//是否选择

    /**
     * 是否选择
     * @return true
     * false
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 是否选择
     * @param select true
     *               false
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * 获取套装ID
     * @return 套装ID
     */
    public String getRecommend_id() {
        return recommend_id;
    }

    /**
     * 设置套装ID
     * @param recommend_id 套装ID
     */
    public void setRecommend_id(String recommend_id) {
        this.recommend_id = recommend_id;
    }

    /**
     * Kept apart from id: conversionModel(ClothingQPackage) fills only id, so recommend_id stays
     * null on converted packages.
     */
    private String recommend_id;//套装ID

    /**
     * 获取套装ID
     * @return 套装ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置套装ID
     * @param id 套装ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取套装标题
     * @return 套装标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置套装标题
     * @param title 套装标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取套装图片缩略图
     * @return 套装图片缩略图URL
     */
    public String getImage_thumb() {
        // The thumbnail lives in field title_thumb; getImage_thumb and setImage_thumb are its only
        // accessors, and conversionModel copies ClothingQPackage.thumbnail into it through the
        // setter.
        return title_thumb;
    }

    /**
     * 设置套装图片缩略图
     * @param image_thumb 套装图片缩略图URL
     */
    public void setImage_thumb(String image_thumb) {
        this.title_thumb = image_thumb;
    }

    /**
     * 获取套装详情图
     * @return 套装详情图URL
     */
    public String getImage_post() {
        return image_post;
    }

    /**
     * 设置套装详情图URL
     * @param image_post 套装详情图URL
     */
    public void setImage_post(String image_post) {
        this.image_post = image_post;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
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

    public int getDiscount_cost() {
        return discount_cost;
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = discount_cost;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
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

    /**
     * 套装标题
     */
    private String title;

    /**
     * 套装缩略图URL
     */
    private String title_thumb;

    /**
     * 套装详情图URL
     */
    private String image_post;

    /**
     * 货币
     */
    private int currency;

    /**
     * 原价
     */
    private int price;

    /**
     * 折扣类型
     */
    private int discount_type;

    /**
     * 特价
     */
    private int discount_cost;

    /**
     * 作品数量
     */
    private int count;

    /**
     * 所属category_id
     */
    private int categoryID;

    /**
     * 折扣(VIP)
     */
    private double discount;

    /**
     * 是否购买 0否 1是
     */
    private int has_buy;

    /**
     * 是否为新上架商品 0 否 1 是
     */
    private int has_new;

    /**
     * 套装包包含Actions动作 列表
     */
    private List<ClothingAction> imgAction;

    /**
     * 得到套装包动作列表
     * @return Actions动作 列表
     */
    public List<ClothingAction> getImgAction() {
        return imgAction;
    }

    /**
     * 设置套装包动作列表
     * @param imgAction Actions动作 列表
     */
    public void setImgAction(List<ClothingAction> imgAction) {
        // Stores the caller's list reference, not a copy, so later changes to that list show
        // through getImgAction.
        this.imgAction = imgAction;
    }

    /**
     * 包类型: 1 服装包, 2 搭配, 3 礼包
     */
    private int typeID;

    /**
     * typeID has no setter and no converter assigns it, so instances built by this class report 0.
     */
    public int getTypeID() {
        return typeID;
    }

    /**
     * 该套装所属哪个Tab
     */
    private int tabID;

    /**
     * 得到该套装所属Tab ID
     * @return 标签ID
     */
    public int getTabID() {
        return tabID;
    }

    /**
     * 设置该套装所属Tab ID
     * @param tabID 标签ID
     */
    public void setTabID(int tabID) {
        this.tabID = tabID;
    }

    /**
     * 将ClothingSetPackage.SetAction转换为ClothingAction
     *
     * @param action ClothingSetPackage.SetAction模型
     * @return ClothingAction
     */
    public static ClothingAction conversionModel(ClothingSetPackage.SetAction action) {
        // Chosen over the other conversionModel by argument type; copies package_id, package_title
        // and package_title_thumb into id, title and title_thumb, and sets no other ClothingAction
        // fields.
        ClothingAction clothingAction = new ClothingAction();
        clothingAction.setId(action.getPackage_id());
        clothingAction.setTitle(action.getPackage_title());
        clothingAction.setTitle_thumb(action.getPackage_title_thumb());
        return clothingAction;
    }

    /**
     * 将ClothingSetPackage.SetAction模型列表转化为ClothingAction列表
     *
     * @param list ClothingSetPackage.SetAction列表
     * @return List<ClothingAction>
     */
    public static List<ClothingAction> conversionSetActionList(List<ClothingSetPackage.SetAction> list) {
        // Returns a new ArrayList in the input's order; an empty input yields an empty list, and a
        // null input throws NullPointerException at the for-each.
        List<ClothingAction> actions = new ArrayList<>();
        for (ClothingSetPackage.SetAction model : list) {
            actions.add(ClothingPackage.conversionModel(model));
        }
        return actions;
    }

    /**
     * Public field with no accessors, read and written directly; conversionModel(ClothingQPackage)
     * assigns it 0.
     */
    public int ticket_price;//卡券的价格

    /**
     * 将ClothingQPackage转成ClothingPackage
     *
     * @param model ClothingQPackage模型
     * @return ClothingPackage
     */
    public static ClothingPackage conversionModel(ClothingQPackage model) {
        ClothingPackage clothingPackage = new ClothingPackage();
        // Values not taken from the source: ticket price 0, a count of one and discount type 0.
        clothingPackage.ticket_price = 0;
        clothingPackage.setId(model.getPackage_id());
        clothingPackage.setCategoryID(model.getCategory_id());
        clothingPackage.setCount(1);
        clothingPackage.setTitle(model.getName());
        // ClothingQPackage parses its string fields in getCurrency, getPrice and getDiscount_cost,
        // so the copies arrive here as ints; a source that never called setCurrency still holds
        // its initial "2".
        clothingPackage.setCurrency(model.getCurrency());
        clothingPackage.setDiscount_type(0);
        // The tab is the source's category_id, so tabID and categoryID hold the same number on
        // converted packages, e.g. category_id 5 gives both 5.
        clothingPackage.setTabID(model.getCategory_id());
        clothingPackage.setDiscount_cost(model.getDiscount_cost());
        clothingPackage.setImage_thumb(model.getThumbnail());
        clothingPackage.setHas_buy(model.getIs_buy());
        clothingPackage.setHas_new(model.getIs_new());
        clothingPackage.setPrice(model.getPrice());
        // The detail image falls back to the thumbnail only when desc_img is null; an empty
        // desc_img is not null and is copied as it is.
        clothingPackage.setImage_post(model.getDesc_img() != null ? model.getDesc_img() : model.getThumbnail());
        return clothingPackage;
    }

    /**
     * 将ClothingQPackage列表转成ClothingPackage列表
     *
     * @param list ClothingQPackage列表
     * @return List<ClothingPackage>
     */
    public static List<ClothingPackage> conversionQlList(List<ClothingQPackage> list) {
        // Calls the ClothingQPackage overload once per element, preserving order, into a fresh
        // list; a null list throws at the for-each.
        List<ClothingPackage> clothingPackageList = new ArrayList<>();
        for (ClothingQPackage model : list) {
            clothingPackageList.add(conversionModel(model));
        }
        return clothingPackageList;
    }
}
