/*
 * Integer ids for goods categories, compared with GoodsType ids and Goods types by the store item
 * views.
 */
package com.evneren.gugu.widget.store;

public interface GoodsTypeValue {

    public static final int GOODS_TYPE_TIME_LIMIT = 1;
    public static final int GOODS_TYPE_CUSTOMIZED = 2;
    public static final int GOODS_TYPE_DEPARTMENT = 3;
    public static final int GOODS_TYPE_COUPON = 4;
    public static final int GOODS_TYPE_LOTTERY_DRAW = 5;

}
