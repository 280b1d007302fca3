/*
 * Plain data for one resource entry, bound by ShopPackageSourceItem by thumbnail and title.
 */
package com.evneren.gugu.modules.shop_package.val;

public class ShopPackageSourceInfoResVal {

    public String thumbnail;
    public String title;
    public String res_id;

}
