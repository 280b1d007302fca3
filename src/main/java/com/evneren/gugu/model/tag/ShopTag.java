/*
 * Adds no fields or methods to Tag; only the class type differs.
 */
package com.evneren.gugu.model.tag;

public class ShopTag extends Tag{
}
