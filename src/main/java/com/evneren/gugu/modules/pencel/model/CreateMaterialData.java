/*
 * Holds one material package's price and ownership fields and derives display codes from them.
 * getPrice_type folds discount_type and has_new into a tag code. getTag turns that code into label
 * text. getStyleTyle combines has_buy, discount_type and has_new into a style number.
 */
package com.evneren.gugu.modules.pencel.model;

import android.content.Context;

import com.evneren.gugu.R;

public class CreateMaterialData {

    private int type;
    private int category_id;
    private int column_id;
    private String package_id;
    private String thumbnail;
    private String package_name;
    private int original_cost;
    private int discount_cost;
    private int has_buy;
    private int has_new;
    /**
     * Read only when building the text of a discount tag, and stays 0 if never set.
     */
    private float discount = 0f;
    private int discount_type;
    /**
     * Defaults to 2 when never set. getCurrency returns this field, while getPrice_type does not
     * read it.
     */
    private int price_type = 2;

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

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getCurrency() {
        return price_type;
    }

    // -1：无标签，0：新品，其余为 discount_type
    public int getPrice_type() {
        int rs = -1;

       // Example: discount_type 0 with has_new 1 gives 0, and with has_new 0 gives -1. A
       // discount_type of 2 gives 2 whatever has_new is.
       switch (discount_type){
           case 0:
               if(has_new == 1){
                   rs = 0;
               }
              break;
           default:
               rs = discount_type;
               break;

       }

        return rs;

    }

    /**
     * Only codes 0, 1 and 2 produce text; -1 and any other code give the empty string. For code 1
     * the float discount is concatenated, so 8.5 yields "8.5折" and an unset discount yields
     * "0.0折".
     */
    public String getTag(Context context){

        String rs = "";
        switch (getPrice_type()){
            case 0:
                rs = "new";
                break;
            case 1:
                rs = discount + "折";
                break;
            case 2:
                // This is the only branch that reads resources, so the context is used only here.
                rs = context.getResources().getString(R.string.new_shop_free);
                break;
        }
        return rs;
    }

    /**
     * A bought package gets its unbought code plus ten. Unbought codes are 1 and 2 for
     * discount_type 1 and 2; otherwise the code is 3 when has_new is 1 and 0 when it is not.
     * Example: has_buy 1, discount_type 0, has_new 1 gives 13.
     */
    public int getStyleTyle(){
        int rs = 1; // 默认

        // Only has_buy equal to 1 counts as bought; any other value takes the unbought branch.
        if(getHas_buy() == 1){
            switch (discount_type){
                case 1:
                    rs = 11;
                    break;
                case 2:
                    rs = 12;
                    break;
                // Unlike getPrice_type, which returns the discount_type itself, a discount_type of
                // 3 or more lands here and is treated like 0.
                default:
                    if(1 == has_new){
                        rs = 13;
                    }else{
                        rs = 10;
                    }
                    break;
            }
        }else{
            switch (discount_type){
                case 1:
                    rs =  1;
                    break;
                case 2:
                    rs =  2;
                    break;
                default:
                    if(1 == has_new){
                        rs = 3;
                    }else{
                        rs = 0;
                    }
                    break;
            }
        }
        return rs;
    }
}
