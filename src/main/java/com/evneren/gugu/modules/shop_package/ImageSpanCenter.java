package com.evneren.gugu.modules.shop_package;

public class ImageSpanCenter {
}
