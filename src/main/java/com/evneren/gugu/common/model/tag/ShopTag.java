package com.evneren.gugu.common.model.tag;

/**
 * 商城标签
 */
public class ShopTag extends Tag {

}
