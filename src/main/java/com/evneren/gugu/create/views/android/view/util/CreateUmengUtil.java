/*
 * Turns user actions in the creation screens into analytics events. Each static method maps its
 * arguments to a UMActionId constant, and for some methods also a key and a label, then sends them
 * through the shared UMAnalyticsManager singleton with trackEvent. The methods keep no state and
 * can be called in any order. Index arguments outside the mapped cases send nothing. Several
 * families line up by index: the menu, package and resource events for the same bottom tab, and
 * the scroll, preview and more events for the same list type.
 */
package com.evneren.gugu.create.views.android.view.util;

import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;
import com.evneren.gugu.utils.string.StringUtil;

public class CreateUmengUtil {

	/**
	 * Dispatches a creation-menu tap by three indices. Top tabs 0 and 2 are passed to
	 * CreateDiyUmengUtil. In top tab 1, bottomIndex 0 to 4 picks UM_A93, UM_A95, UM_A97, UM_A99 or
	 * UM_A101, and position picks the label sent as the value under a key equal to that id. For
	 * example, topIndex 1, bottomIndex 3 and position 1 send UM_A99 with the second foreground
	 * label. An unmatched index at any level sends nothing.
	 */
	public static void clickMenu(int topIndex, int bottomIndex, int position) {
		switch (topIndex) {
		case 0:
			CreateDiyUmengUtil.clickDiyMenu(bottomIndex, position);
			break;
		case 2:
			CreateDiyUmengUtil.clickProjectDiyMenu(bottomIndex, position);
			break;
		case 1:
			switch (bottomIndex) {
			case 0:
				switch (position) {
				case 0:// 背景
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A93, UMActionId.UM_A93, "背景");
					break;
				case 1:// 相机
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A93, UMActionId.UM_A93, "相机");
					break;
				case 2:// 纯色
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A93, UMActionId.UM_A93, "纯色");
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (position) {
				case 0:// 自创
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A95, UMActionId.UM_A95, "自创");
					break;
				case 1:// 已有
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A95, UMActionId.UM_A95, "已有");
					break;
				case 2:// 表情
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A95, UMActionId.UM_A95, "表情");
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (position) {
				case 0:// 已有
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A97, UMActionId.UM_A97, "已有");
					break;
				case 1:// 拟声词
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A97, UMActionId.UM_A97, "拟声词");
					break;

				default:
					break;
				}
				break;
			case 3:
				switch (position) {
				case 0:// 前景
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A99, UMActionId.UM_A99, "前景");
					break;
				case 1:// 前景雨
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A99, UMActionId.UM_A99, "前景雨");
					break;

				default:
					break;
				}
				break;
			case 4:
				switch (position) {
				case 0:// 文本框
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A101, UMActionId.UM_A101, "文本框");
					break;
				case 1:// 自由输入
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A101, UMActionId.UM_A101, "自由输入");
					break;
				default:
					break;
				}
				break;

			// Bottom tab 5 has no position, so it reuses clickMenuSave and sends the bare UM_A103
			// event.
			case 5:
				clickMenuSave();
				break;
			default:
				break;
			}

		// Top tab 1 reaches this default after its inner switch, and the default only breaks, so
		// nothing more is sent.
		default:
			break;
		}
	}

	/**
	 * Records the package picked in bottom tab 0 to 4, using the id one above the one clickMenu
	 * sends for that tab: UM_A94 for tab 0 up to UM_A102 for tab 4. The key is "Package" and the
	 * value is the package name. A null package or any other tab index sends nothing.
	 */
	public static void clickPackage(packaget pack, int bottomIndex) {
		if (pack != null) {
			switch (bottomIndex) {
			case 0:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A94, "Package", pack.getName());
				break;
			case 1:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A96, "Package", pack.getName());
				break;
			case 2:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A98, "Package", pack.getName());
				break;
			case 3:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A100, "Package", pack.getName());
				break;
			case 4:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A102, "Package", pack.getName());
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Uses the same tab-to-id mapping as clickPackage but for a single resource, with the key
	 * "Res" and the resource name as the value. Both events share one id per tab, and the key
	 * tells them apart. A null resource sends nothing.
	 */
	public static void clickRes(res res, int bottomIndex) {
		if (res != null) {
			switch (bottomIndex) {
			case 0:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A94, "Res", res.getName());
				break;
			case 1:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A96, "Res", res.getName());
				break;
			case 2:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A98, "Res", res.getName());
				break;
			case 3:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A100, "Res", res.getName());
				break;
			case 4:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A102, "Res", res.getName());
				break;

			default:
				break;
			}
		}
	}

	public static void clickPhoto() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A385);
	}

	public static void clickCapture() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A384);
	}

	public static void clickColorBg() {
	}

	public static void clickAddPage() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A372);
	}

	public static void clickCloudShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A399);
	}

	public static void clickOverview() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A387);
	}

	/**
	 * clickMenu also calls this for top tab 1, bottom tab 5, so both paths count under one id.
	 */
	public static void clickMenuSave() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A103);
	}

	public static void clickSelectDiy(characters diy) {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A105);
	}
	public static void clickComplete() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A106);
	}
	public static void clickNewBlock() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A108);
	}
	public static void clickPublish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A109);
	}
	/**
	 * This form sends the single UM_A341 id, while the clickPreview(int) overload picks a separate
	 * id for each list type.
	 */
	public static void clickPreview() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A341);
	}
	public static void clickBarEdit() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A111);
	}
	public static void clickBarCopy() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A112);
	}
	public static void clickBarDelete() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A113);
	}
	public static void clickBarCancel() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A114);
	}
	public static void clickSaveFinish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A128);
	}
	public static void clickUnSaveFinish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A129);
	}
	
	/**
	 * Sends UM_A117 alone when StringUtil.isEmpty reports no tag. Otherwise it attaches the tag
	 * text as the value under a key equal to the id, so the chosen tags can be told apart.
	 */
	public static void clickSelectTag(String strTag) {
		if (StringUtil.isEmpty(strTag)) {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A117);
		}else{
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A117, UMActionId.UM_A117, strTag);
		}
	}
	
	public static void clickPublishTitle() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A127);
	}
	
	public static void clickTextColor() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A107);
	}
	
	public static void clickNewTaskPublish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A349);
	}
	
	public static void closeCloudShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A400);
	}
	
	public static void openCloudSearch() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A401);
	}
	
	public static void closeCloudSearch() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A402);
	}
	
	public static void clickClearKeyword() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A403);
	}
	
	public static void clickSearchContent() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A404);
	}
	
	public static void clickSearchMore() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A405);
	}
	
	public static void slideViewpager() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A406);
	}
	
	/**
	 * Maps tab positions 0 to 7 onto the consecutive ids UM_A407 to UM_A414, and any other
	 * position sends nothing.
	 */
	public static void clickViewpagerTab(int position) {
		switch (position) {
		case 0:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A407);
			break;
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A408);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A409);
			break;
		case 3:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A410);
			break;
		case 4:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A411);
			break;
		case 5:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A412);
			break;
		case 6:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A413);
			break;
		case 7:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A414);
			break;

		default:
			break;
		}
	}
	
	public static void clickBanner() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A415);
	}
	
	/**
	 * List types 1 to 6 map to ids three apart, from UM_A419 to UM_A434. The two ids between each
	 * pair belong to clickPreview(int) and clickCloudMore for the same type. For example, type 2
	 * gives UM_A422 here, UM_A423 for preview and UM_A424 for more.
	 */
	public static void scrollList(int type) {
		switch (type) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A419);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A422);
			break;
		case 3:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A425);
			break;
		case 4:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A428);
			break;
		case 5:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A431);
			break;
		case 6:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A434);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Positions 1 to 4 map to UM_A374 to UM_A377, and position 0 or any other value sends nothing.
	 * clickComicTitle also sends the id for position 1 when its bottom index is 1.
	 */
	public static void clickBottomMenu(int position){
		switch (position) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A374);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A375);
			break;
		case 3:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A376);
			break;
		case 4:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A377);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Position 0 sends UM_A373, positions 1 and 2 jump to UM_A378 and UM_A379, and other positions
	 * send nothing.
	 */
	public static void clickBGMenu(int position){
		switch (position) {
		case 0:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A373);
			break;
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A378);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A379);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only position 1 is tracked, and every other value is dropped.
	 */
	public static void clickdialog(int position){
		switch (position) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A383);
			break;
		default:
			break;
		}
	}
	
	/**
	 * As in clickdialog, only position 1 counts, here under UM_A382.
	 */
	public static void clickqianjing(int position){
		switch (position) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A382);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Types 1 to 5 send ids three apart starting at UM_A421, the last id of each type's scroll,
	 * preview and more triple. Type 6, which scrollList accepts, sends nothing here.
	 */
	public static void clickCloudMore(int type){
		switch (type) {
		case 1: // 点击更多
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A421);
			break;
		case 2: // 点击更多
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A424);
			break;
		case 3: // 点击更多
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A427);
			break;
		case 4: // 点击更多
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A430);
			break;
		case 5: // 点击更多
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A433);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Types 1 to 5 send UM_A420, UM_A423, UM_A426, UM_A429 and UM_A432, the middle id of each
	 * type's triple.
	 */
	public static void clickPreview(int type){
		switch (type) {
		case 1: // 点击预览
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A420);
			break;
		case 2: // 点击预览
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A423);
			break;
		case 3: // 点击预览
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A426);
			break;
		case 4: // 点击预览
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A429);
			break;
		case 5: // 点击预览
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A432);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bottom index 0 sends UM_A386 only when topIndex is 0. Bottom index 1 ignores topIndex and
	 * sends UM_A380 for position 1 or UM_A381 for position 0, then always sends UM_A374 as well.
	 * So position 1 yields two events, and position 2 yields only UM_A374. Other bottom indices
	 * send nothing.
	 */
	public static void clickComicTitle(int bottomIndex,int topIndex,int position){
		switch (bottomIndex) {
		case 0:
			if (topIndex == 0) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A386);
			}
			break;
		case 1:
			if (position == 1) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A380);
			}else if (position == 0) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A381);
			}
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A374);
			break;

		default:
			break;
		}
	}
	
	public static void clickComicTitleRequest(int bottomIndex,int topIndex,int position){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A388);
	}
	
	public static void scorllPackage(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A389);
	}
	
	public static void clickcloseComic(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A390);
	}
	
	/**
	 * Types 0 to 2 map to UM_A393 to UM_A395, and other types are ignored.
	 */
	public static void clickClear(int type){
		switch (type) {
		case 0:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A393);
			break;
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A394);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A395);
			break;
		default:
			break;
		}
	}

	public static void clickDiyDetail(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A437);
	}

	/**
	 * Showing sends UM_A392 and hiding sends UM_A391, so one method covers both states of the
	 * clear control.
	 */
	public static void showClear(boolean isShow){
		if (isShow) {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A392);
		}else{
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A391);
		}
	}
	
	
	public static void comicLoadingFaild(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A396);
	}
	
	public static void comicLoadingAgain(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A397);
	}
	
	public static void downloadfail(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A398);
	}
}
