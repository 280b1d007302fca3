/*
 * Reports user actions in the comic creation screens to analytics through trackEvent on the
 * UMAnalyticsManager singleton, sending either an action id alone or an id with an attribute key
 * and value. Many methods turn an int index, a type code or a boolean into one of several
 * UMActionId constants through a switch or an if. Unmapped values send nothing. The static methods
 * keep no state, so calls can come in any order and each is independent. Several numeric code sets
 * are shared across methods, so one code can stand for the same screen or tab in different
 * actions.
 */
package com.evneren.gugu.modules.create.utils;

import com.evneren.gugu.common.model.packaget;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

public class CreateUmengUtil {
	
	/**
	 * 点击包裹
	 */
	public static void clickPackage(packaget packaget, int position){
		// A null packaget sends nothing. Positions 0 to 4 pick UM_A94, UM_A96, UM_A98, UM_A100 and
		// UM_A102, stepping by two, and any other position sends nothing. For example, position 2
		// gives UM_A98 with Package set to the name.
		if(packaget != null){
			switch (position) {
			case 0:
				// The three-argument trackEvent attaches an attribute key and value to the action
				// id, here the literal key "Package" and the package name.
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A94, "Package", packaget.getName());
				break;
			case 1:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A96, "Package", packaget.getName());
				break;
			case 2:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A98, "Package", packaget.getName());
				break;
			case 3:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A100, "Package", packaget.getName());
				break;
			case 4:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A102, "Package", packaget.getName());
				break;
			}
		}
	}
	
	
	/**
	 * 点击标准资源
	 */
	public static void clickRes(res res, int position){
		// Uses the same position-to-id table as clickPackage, so a package and a resource at the
		// same position share an action id and differ only by the key "Res" instead of "Package".
		// A null res or a position outside 0 to 4 sends nothing.
		if(res != null){
			switch (position) {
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
			}
		}
	}
	
	
	/**
	 * 背景图片
	 */
	public static void clickPhoto(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A385);
	}
	
	/**
	 * 背景截图
	 */
	public static void clickCapture(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A384);
	}
	
	/**
	 * 背景取色
	 */
	public static void clickColorBg() {
	}
	
	
	/**
	 * 页管理增加小页
	 */
	public static void clickAddSmallPage(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A787);
	}
	/**
	 * 页管理增加长页
	 */
	public static void clickAddLongPage(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A786);
	}
	/**
	 * 增加页
	 */
	public static void clickAddPage(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A785);
	}
	/**
	 * 拷贝
	 */
	public static void clickCopyPage(){
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A788);
	}

	/**
	 * 打开云商店
	 */
	public static void clickCloudShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A399);
	}

	/**
	 * 打开概览界面
	 */
	public static void clickOverview() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A387);
	}

	/**
	 * 点击保存菜单
	 */
	public static void clickMenuSave() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A103);
	}

	/**
	 * 选择DIY的角色
	 */
	public static void clickSelectDiy(com.evneren.gugu.data.model.clothing.Character character) {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A105);
	}

	/**
	 * 点击完成按钮
	 */
	public static void clickComplete() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A106);
	}

	/**
	 * 点击创建新的区块
	 */
	public static void clickNewBlock() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A108);
	}

	/**
	 * 点击发表
	 */
	public static void clickPublish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A109);
	}
	/**
	 * 点击预览按钮
	 */
	public static void clickPreview() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A341);
	}

	/**
	 * 点击修改标题
	 */
	public static void clickBarEdit() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A111);
	}

	/**
	 * 点击拷贝标题
	 */
	public static void clickBarCopy() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A112);
	}

	/**
	 * 点击删除标题
	 */
	public static void clickBarDelete() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A113);
	}

	/**
	 * 点击取消标题
	 */
	public static void clickBarCancel() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A114);
	}
	/**
	 * 点击保存界面确定
	 */
	public static void clickSaveFinish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A128);
	}
	/**
	 * 退出保存界面
	 */
	public static void clickUnSaveFinish() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A129);
	}


	/**
	 * 点击
	 */
	public static void clickPublishTitle() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A127);
	}
	/**
	 * 点击文字颜色按钮
	 */
	public static void clickTextColor() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A107);
	}

	/**
	 * 新建任务之后立即发表
	 */
	public static void clickNewTaskPublish() {

	}

	/**
	 * 关闭云商店
	 */
	public static void closeCloudShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A400);
	}

	/**
	 * 打开下屏搜索
	 */
	public static void openCloudSearch() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A401);
	}

	/**
	 * 关闭下屏搜索
	 */
	public static void closeCloudSearch() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A402);
	}

	/**
	 * 点击下屏搜索框清空
	 */
	public static void clickClearKeyword() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A403);
	}

	/**
	 * 下屏搜索框搜索
	 */
	public static void clickSearchContent() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A404);
	}

	/**
	 * 搜索列表更多按钮
	 */
	public static void clickSearchMore() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A405);
	}

	/**
	 * viewpager滑动
	 */
	public static void slideViewpager() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A406);
	}

	/**
	 * viewpager点击tab
	 */
	public static void clickViewpagerTab(int index) {
		// Tab index 0 to 7 maps in order onto UM_A407 through UM_A414. Negative or larger indexes
		// fall to default and send nothing.
		switch (index) {
		case 0://人物tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A407);
			break;
		case 1://地点tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A408);
			break;
		case 2://道具tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A409);
			break;
		case 3://动作tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A410);
			break;
		case 4://音效tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A411);
			break;
		case 5://对白tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A412);
			break;
		case 6://class特效tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A413);
			break;
		case 7://特效tab
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A414);
			break;
		default:
			break;
		}
	}

	/**
	 * banner点击
	 */
	public static void clickBanner() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A415);
	}

	/**
	 * 上下滑动页面
	 */
	public static void scrollList(int type) {
		// Codes 10 to 14 map to UM_A419, UM_A422, UM_A425, UM_A428 and UM_A431, stepping by three,
		// and code 6 maps to UM_A434, the next step. Codes 10 to 14 are the same codes that
		// clickCloudMore and clickPreview(int) take.
		switch (type) {
		case 10://刷新,人物
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A419);
			break;
		case 11://刷新,地点
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A422); 
			break;
		case 12://刷新,道具
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A425);
			break;
		case 13://刷新,动作
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A428);
			break;
		case 14://刷新,音效
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A431);
			break;
		case 6://刷新,对白
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A434);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击进入不同fragment
	 */
	public static void clickBottomMenu(int index) {
		// Index 1 to 4 maps to UM_A374 through UM_A377, and index 5 maps to UM_A467. Index 0 and
		// any other value send nothing. UM_A374 is also sent by clickComicTitle when firstindex is
		// 1.
		switch (index) {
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
		case 5:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A467);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击背景界面
	 */
	public static void clickBGMenu(int index) {
		
		// Index 0 gives UM_A373, 1 gives UM_A378 and 2 gives UM_A379. Any other index sends
		// nothing.
		switch (index) {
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
	 * 点击对白
	 */
	public static void clickdialog(int topindex) {
		// Only topindex 1 reports, as UM_A383; every other value is ignored.
		switch (topindex) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A383);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击下边的最近
	 */
	public static void clickqianjing(int topindex) {
		// As in clickdialog, only topindex 1 reports, here as UM_A382.
		switch (topindex) {
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A382);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击查看更多
	 */
	public static void clickCloudMore(int index) {
		// Codes 10 to 14 give UM_A421, UM_A424, UM_A427, UM_A430 and UM_A433. Together with
		// scrollList and clickPreview(int), each code owns three consecutive ids, e.g. code 11
		// gives UM_A422 for a scroll, UM_A423 for a preview and UM_A424 here.
		switch (index) {
		case 10:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A421);
			break;
		case 11:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A424);
			break;
		case 12:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A427);
			break;
		case 13:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A430);
			break;
		case 14:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A433);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击预览
	 */
	public static void clickPreview(int index) {
		// Overloads the no-argument clickPreview, which sends UM_A341. This form maps codes 10 to
		// 14 to UM_A420, UM_A423, UM_A426, UM_A429 and UM_A432, and sends nothing for other codes.
		switch (index) {
		case 10:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A420);
			break;
		case 11:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A423);
			break;
		case 12:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A426);
			break;
		case 13:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A429);
			break;
		case 14:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A432);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击漫画名称
	 */
	public static void clickComicTitle(int firstindex, int secondindex, int index) {
		// firstindex picks the branch first. For 0, UM_A386 is sent only when secondindex is 0,
		// and index is not read. For 1, index 1 sends UM_A380 and index 0 sends UM_A381, then
		// UM_A374 is sent whatever index is, so one call can report two events. For example, (1,
		// any, 0) sends UM_A381 then UM_A374. Other firstindex values send nothing.
		switch (firstindex) {
		case 0:
			if (secondindex==0) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A386);
			}
			break;
		case 1:
			if (index == 1) {//可预览
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A380);
			}else if (index == 0) {//不可预览
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A381);
			}
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A374);

			break;
		default:
			break;
		}
	}
	/**
	 * 点击漫画请求跟换场景
	 */
	public static void clickComicTitleRequest(int firstIndex, int secondIndex,
			int index) {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A388);
	}

	/**
	 * 滚动标题
	 */
	public static void scorllPackage() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A389);
	}

	/**
	 * 关闭漫画界面
	 */
	public static void clickcloseComic() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A390);
	}

	/**
	 * 背景、模型、聊天类别点击清除
	 */
	public static void clickClear(int index) {
		// Index 0, 1 and 2 map to UM_A393, UM_A394 and UM_A395. Other indexes send nothing.
		switch (index) {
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
/**
 * 进入创建漫画DIY时，点击
 */
	public static void clickDiyDetail() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A437);
	
	}

	/**
	 * 点击清除按钮
	 */
	public static void showClear(boolean flag) {
		// Each call sends exactly one event: true sends UM_A392 and false sends UM_A391.
		if (flag) {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A392);
		}else {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A391);
		}
	}

	/**
	 * 漫画加载失败
	 */
	public static void comicLoadingFaild() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A396);
	}

	/**
	 * 漫画加载再次
	 */
	public static void comicLoadingAgain() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A397);
	}

	/**
	 * 漫画下载失败
	 */
	public static void downloadfail() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A398);
	}

	/**
	 * 点击唯美DIY界面
	 */
	public static void clickSpCharacter() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A469);
	}

	/**
	 * 选着唯美的角色
	 */
	public static void selectSpCharacter(boolean isSp) {
		// true sends UM_A474 and false sends UM_A475, so each call reports one of the two.
		if (isSp) {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A474);
		}else {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A475);
		}
	}

	/**
	 * 点击缩放按钮
	 */
	public static void clickCharacterScale() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A476);
	}

	/**
	 * 点击旋转按钮
	 */
	public static void clickCharacterTurnRound() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A477);
	}

	/**
	 * 点击复制按钮
	 */

	public static void clickCharacterCopy() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A478);
	}

	/**
	 * 点击删除按钮
	 */
	public static void clickCharacterDelete() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A479);
	}

	/**
	 * 点击唯美拼图DIY面板菜单
	 */
	public static void clickSpMenu(int index) {
		// Ids run backwards against the index: 0 gives UM_A482, 1 gives UM_A481 and 2 gives
		// UM_A480. Other indexes send nothing.
		switch (index) {
		case 0:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A482);
			break;
		case 1:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A481);
			break;
		case 2:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A480);
			break;

		default:
			break;
		}

	}

	/**
	 * 创建拼图点击
	 */
	public static void clickGoToSpShop() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A483);
	}

	/**
	 * 点击天降福利
	 */
	public static void clickNewReward() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A810);
	}

	/**
	 * 点击选择发表时间
	 * @param time 选择的时间
	 */
	public static void clickRewardTime(String time) {
		// The time string is passed unchanged as the value of the literal key "有效时间".
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A811, "有效时间", time);

	}

	/**
	 * 点击选择悬赏金额
	 * @param type 金币类型(1钻石、2金币)
	 * @param value 输入的悬赏值
	 */
	public static void clickRewardValue(int type, int value) {
		// Builds the reported amount as the number followed by a currency label. Type 1 appends
		// "钻石", type 2 appends "金币", and any other type leaves the bare number, e.g. (1, 50) gives
		// "50钻石" and (3, 50) gives "50".
		StringBuilder builder = new StringBuilder();
		builder.append(value);
		if (type==1) {
			builder.append("钻石");
		}else if (type==2) {
			builder.append("金币");
		}

		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A812, "悬赏金额", builder.toString());
		
	}

	/**
	 * 点击立即发表
	 */
	public static void createRewardSuccess() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A815);
	}

	/**
	 * 新建自由人物类型
	 * @param isSpDiy 是否唯美版
	 */
	public static void createCharacter(boolean isSpDiy) {
		// The flag picks one of two labels sent under the key "角色类型": true gives "唯美" and false
		// gives "Q版角色".
		String type;
		if (isSpDiy) {
			type = "唯美";
		}else {
			type = "Q版角色";
		}
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A789, "角色类型", type);
	}

}
