/*
 * EventBus message for shop-wide actions, named by an INT_TYPE_* code with an optional typed
 * payload. The public from field is set by neither constructor, so it stays 0 (INT_FROM_NORMAL)
 * unless assigned.
 */
package com.evneren.gugu.modules.cloud.event;

public class CloudShopEvent<T> {
	public static final int INT_TYPE_CLOSE_SHOP = 0;
	public static final int INT_TYPE_REFRESH_MY_RES = 1;
	public static final int INT_TYPE_BUY_RES = 2;
	public static final int INT_TYPE_BUY_ALL = 3;

	public int type;
	public T data;
	public static final int INT_FROM_NORMAL = 0;
	public static final int INT_FROM_SEARCH = 1;
	public int from;

	public CloudShopEvent(int type) {
		this.type = type;
	}

	public CloudShopEvent(int type, T data) {
		this.type = type;
		this.data = data;
	}
}
