/*
 * Message that shop package views post on the EventBus, keyed by type.
 */
package com.evneren.gugu.modules.shop_package.event;

public class ShopPackageEvent {

    public String type;

    public boolean actionResult;

    public Object data;

}
