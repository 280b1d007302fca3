/*
 * Balance shown by ShopPackageWealthItem; type 1 renders diamonds, any other value coins.
 */
package com.evneren.gugu.modules.shop_package.val;

public class ShopPackageWealthVal {

    public int type; //1 钻石  2 金币

    public String num;
}
