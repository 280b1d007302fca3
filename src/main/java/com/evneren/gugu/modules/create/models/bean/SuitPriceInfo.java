/*
 * Carries a suit purchase quote: the user's balance, the price and the per-role package items,
 * through plain getters and setters. Java serialization of an instance succeeds only if MyWealth,
 * PackageItem and the list held are serializable as well.
 */
package com.evneren.gugu.modules.create.models.bean;

import com.evneren.gugu.modules.weibo.val.MyWealth;

import java.io.Serializable;
import java.util.List;

public class SuitPriceInfo implements Serializable {
	private MyWealth my_wealth;//余额
	private MyWealth cost;//价格
	private List<PackageItem> package_list;//角色的装扮详情

	public MyWealth getMy_wealth() {
		return my_wealth;
	}
	public void setMy_wealth(MyWealth my_wealth) {
		this.my_wealth = my_wealth;
	}
	public MyWealth getCost() {
		return cost;
	}
	public void setCost(MyWealth cost) {
		this.cost = cost;
	}
	public List<PackageItem> getPackage_list() {
		return package_list;
	}
	public void setPackage_list(List<PackageItem> package_list) {
		this.package_list = package_list;
	}
}
