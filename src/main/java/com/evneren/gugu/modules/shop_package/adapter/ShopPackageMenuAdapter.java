package com.evneren.gugu.modules.shop_package.adapter;

public class ShopPackageMenuAdapter {
}
