/*
 * Describes one shop package with price, discount and ownership fields, and derives display labels
 * and style codes from them. getPrice_type does not return price_type: it classifies the item by
 * discount_type and has_new. getTag turns that class into a label, while getCurrency exposes the
 * raw price_type. getStyle combines has_buy, discount_type and has_new into codes 0–3 for unbought
 * items and 10–13 for bought ones.
 */
package com.evneren.gugu.data.model.pencil;

import android.content.Context;

import com.evneren.gugu.data.R;

import java.io.Serializable;

public class PencilShopData implements Serializable {

    private int shop_type; //0= 铅笔屋 , 1= 云端资源包
    private int type; // 套餐类型  1为会员
    private int category_id; // 分类ID
    private int column_id;	// 种类ID
    private String package_id; // 套餐ID
    private String thumbnail;	//套餐封面
    private String package_name;	//套餐名称
    private int original_cost;	//原价
    private int discount_cost;//折扣价
    private float discount;//折扣
    private int has_buy;	//是否已购
    /**
     * The default of 2 survives when Gson builds the object through the implicit no-arg
     * constructor and the JSON omits price_type.
     */
    private int price_type = 2;// 1=元宝 ，0= 金币 ,2= 免费
    private int has_new; //1 表示是新
    private String recommend_id; // 一个参数，礼包点击“立即购买”弹框打点需要
    private int discount_type; //新折扣类型：0是没商品折扣，1是单独商品折扣，2是一键购折扣
    private int res_count; //总资源数

    public int getShop_type() {
        return shop_type;
    }

    public void setShop_type(int shop_type) {
        this.shop_type = shop_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getOriginal_cost() {
        return original_cost;
    }

    public void setOriginal_cost(int original_cost) {
        this.original_cost = original_cost;
    }

    public int getDiscount_cost() {
        return discount_cost;
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = discount_cost;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int is_has) {
        this.has_buy = is_has;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }
    public int getCurrency() {
        return this.price_type;
    }

    /**
     * 如果有折扣优先返回折扣类型，其次为新礼包(0)，否则为-1
     */
    public int getPrice_type() {
        // A discount wins over newness: discount_type 2 with has_new 1 returns 2.
        if(discount_type!=0){
            return discount_type;
        }
        // Only exactly 1 marks an item as new; with discount_type 0 and has_new 0 the result is
        // -1.
        if(has_new==1){
            return 0;
        }
        return -1;
    }

    public int getDiscount_type() {
        return discount_type;
    }


    /**
     * The Context is used only for the case 2 string resource; -1 and any other code yield an
     * empty string.
     */
    public String getTag(Context context) {
        switch (getPrice_type()) {
            case 0:
                return "NEW";
            case 1:
                // Float concatenation keeps the decimal, so a discount of 8.5 gives "8.5折" and 8
                // gives "8.0折".
                return discount + "折";
            case 2:
                return context.getResources().getString(R.string.new_shop_free);
            default:
                return "";
        }
    }

    /**
     * 已购买时返回10~13，未购买时返回0~3
     * 0=无折扣 1=单品折扣 2=一键购
     */
    public int getStyle(){
        // The default label comes first, but Java still matches case 1 and case 2 before falling
        // back to it, so it covers 0 and any unknown type; for example, a bought item with type 0
        // and has_new 1 gives 13.
        if(getHas_buy()==1){
            switch (discount_type){
                default:
                    if(has_new ==1){
                        return 13;
                    }else {
                        return 10;
                    }
                case 1:
                    return 11;
                case 2:
                    return 12;
            }
        }else {
            // This is the same mapping minus 10: an unbought item with type 5 and has_new 0 gives
            // 0.
            switch (discount_type){
                default:
                    if(has_new ==1){
                        return 3;
                    }else {
                        return 0;
                    }
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
        }
    }
}
