/*
 * Groups resource entries under one type with a count, as plain fields.
 */
package com.evneren.gugu.modules.shop_package.val;

import java.util.List;

public class ShopPackageSourceInfoVal {
    public int type;
    public int count;

    public List<ShopPackageSourceInfoResVal> res_list;

}
