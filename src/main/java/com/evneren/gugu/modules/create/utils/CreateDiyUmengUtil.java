/*
 * Reports user actions in the DIY character editor to analytics. Each method calls trackEvent on
 * the UMAnalyticsManager singleton with a UMActionId constant, sometimes adding a UMEventKey and a
 * value. The methods are static and keep no state. Each call sends at most one event, and where a
 * method takes arguments, they choose which event is sent.
 */
package com.evneren.gugu.modules.create.utils;

import com.evneren.gugu.common.model.res;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMEventKey;

public class CreateDiyUmengUtil {
	/**
	 * 点击创建男DIY
	 */
	public static void clickCreateMale() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A200);
	}

	/**
	 * 点击创建女DIY
	 */
	public static void clickCreateFemale() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A201);
	}

	/**
	 * 点击删除diy
	 */
	public static void clickDeleteDiy() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A202);
	}

	/**
	 * 点击编辑DIY
	 */
	public static void clickEditDiy() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A203);
	}
	/**
	 * 点击diy制作界面退出
	 */
	public static void clickPrepareBack() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A204);
		
	}
	/**
	 * 点击diy重置
	 */
	public static void clickDiyReset() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A205);
	}
	/**
	 * 点击diy制作界面返回
	 */
	public static void clickDiyCreateBack() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A206);
	}
	/**
	 * 点击保存之后
	 */
	public static void saveDiySuccess() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A209);
	}
	/**
	 * 点击diy界面部件清除
	 */
	public static void clickDiyClear() {
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A208);
	}

	/**
	 * 点击diy部件菜单
	 */
	public static void clickDiyMenu(int pos1, int pos2) {
	}

	/**
	 * 点击diy部件菜单
	 */
	public static void clickProjectDiyMenu(int pos1, int pos2) {
	}

	/**
	 * 点击整理的部件
	 */
	public static void clickResDiy(int pos1, int pos2, res res) {
		// Sends UM_A206, the same action id as clickDiyCreateBack, but adds the UM_E206 key with
		// the part's name. res must be non-null because getName is called on it.
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A206,
				UMEventKey.UM_E206, res.getName());
	}


	/**
	 * 点击制作的部件
	 */
	public static void clickCreateResDiy(int menu1, int menu2, res res) {
		// Reports UM_A211 with the UM_E211 key and the part name, so res must be non-null.
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A211,
				UMEventKey.UM_E211, res.getName());
	}
	/**
	 * 点击旋转
	 */
	public static void clickTurn(int type) {
		// The value is the literal prefix "oritation" joined with the number, e.g. type 2 gives
		// "oritation2".
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A210,
				UMEventKey.UM_E210, "oritation"+type);
	}
	/**
	 * 点击空白diy
	 */
	public static void clickCreateDiy(String sex) {
		// "1" sends UM_A492 and "0" sends UM_A493. A null sex matches neither equals check and
		// sends nothing, as does any other value.
		if ("1".equals(sex)) {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A492);
		}else if ("0".equals(sex)){
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A493);
		}
	}
	/**
	 * 点击保存退出
	 */
	public static void saveBack() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A490);
	}
	/**
	 * 点击不保存退出
	 */
	public static void noSaveBack() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A491);
	}
	/**
	 * 点击埋点
	 */
	public static void clickName() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A494);
	}
	/**
	 * 点击 商店
	 */
	public static void clickShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A495);
	}
	/**
	 * 添加按钮
	 */
	public static void clickItem() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A496);
	}
	/**
	 * 各类别下的所有item打点
	 */
	public static void clickCategoryItem(String category) {
		// A null category returns before parsing, and a non-numeric string makes Integer.parseInt
		// throw NumberFormatException to the caller.
		if (category==null) {
			return;
		}
		// Categories map out of numeric order: 1 gives UM_A498, 2 gives UM_A500, 3 gives UM_A499
		// and 4 gives UM_A497. Any other number sends nothing.
		switch (Integer.parseInt(category)) {
			case 1:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A498);
				break;
			case 2:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A500);
				break;
			case 3:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A499);
				break;
			case 4:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A497);
				break;
			default:
				break;
		}
	}
}
