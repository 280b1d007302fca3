/*
 * Supplies the create-work screen's menu data to BaseMenuController. init fills the top-bar titles
 * as six groups, one for each of the six bottom-bar icons, with parallel tables of normal and
 * selected icon ids; it also fills the bottom bar's titles and icons. The MENU1_ constants index
 * the bottom bar, and the MENU2_ constants index positions inside one group, so every parallel
 * table must keep the same shape as the titles. All click handling is the base class's.
 */
package com.evneren.gugu.create.views.android.controller;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.menu.GuguBottomMenuView;
import com.evneren.gugu.create.views.android.view.menu.GuguEditCenterView;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView;

/**
 * 用于创建作品控制器
 * 
 */
public class CreateProjectMenuController extends BaseMenuController {
	// 1级bar
	/**
	 * 背景按钮
	 */
	public static final int MENU1_BACKGROUND = 0;
	/**
	 * 角色按钮
	 */
	public static final int MENU1_ROLE = 1;
	/**
	 * 道具按钮
	 */
	public static final int MENU1_PROPS = 2;
	/**
	 * 动感按钮
	 */
	public static final int MENU1_DYNAMIC = 3;
	/**
	 * 对话按钮
	 */
	public static final int MENU1_DIALOGUE = 4;

	// 2级bar
	/**
	 * 2级背景按钮
	 */
	public static final int MENU2_BACKGROUND_BACKGROUND = 0;
	/**
	 * 2级相机按钮
	 */
	public static final int MENU2_BACKGROUND_CAMERA = 1;
	/**
	 * 2级纯色按钮
	 */
	public static final int MENU2_BACKGROUND_COLOR = 2;
	/**
	 * 2级推荐按钮
	 */
	public static final int MENU2_BACKGROUND_RECOMMENDED = 3;

	/**
	 * 2级自创按钮
	 */
	public static final int MENU2_ROLE_OWN_CREATE = 0;
	/**
	 * 2级已有按钮
	 */
	public static final int MENU2_ROLE_HAVE = 1;
	/**
	 * 2级表情按钮
	 */
	public static final int MENU2_ROLE_EXPRESSION = 2;
	/**
	 * 2级推荐按钮
	 */
	public static final int MENU2_ROLE_RECOMMENDED = 3;
	/**
	 * 2级已有按钮
	 */
	public static final int MENU2_PROPS_OWN_HAVE = 0;

	/**
	 * 2级推荐按钮
	 */
	public static final int MENU2_PROPS_ORECOMMENDED = 2;
	/**
	 * 拟声词按钮
	 */
	public static final int MENU2_SFXWORDS = 1;
	/**
	 * 前景
	 */
	public static final int MENU2_DYNAMIC_BEFORE = 0;
	/**
	 * 前景雨
	 */
	public static final int MENU2_DYNAMIC_BACKGROUND = 1;
	/**
	 * 自由对话按钮
	 */
	public static final int MENU2_DIALOGUE_FREE_DIALOG = 1;
	/**
	 * 文本框
	 */
	public static final int MENU2_DIALOGUE_TEXTVIEW = 0;

	/**
	 * 2级对话推荐
	 */
	public static final int MENU2_DIALOGUE_ORECOMMENDED = 2;
	/**
	 * 推荐
	 */
	public static final int MENU2_DYNAMIC_ORECOMMENDED = 2;

	/**
	 * 创建作品数据
	 * 
	 * @param topMenu
	 * @param bottomMenu
	 * @param dragView
	 * @param mContext
	 */
	public CreateProjectMenuController(GuguTopMenuView topMenu,
			GuguBottomMenuView bottomMenu, GuguEditCenterView dragView,
			Context mContext) {
		// Only forwards the views and context; the menu tables themselves are all filled in init.
		super(topMenu, bottomMenu, dragView, mContext);

	}

	@Override
	protected void init() {
		// The outer index is the group, in MENU1_ order plus a final save group; the inner index
		// is the button position, read with the MENU2_ constants. Group 3, for example, is {已有,
		// 拟声音}, so MENU2_PROPS_OWN_HAVE 0 and MENU2_SFXWORDS 1 pick its two entries.
		_TITLE_TOP_MENU_STRING = new String[][] {
				// 第一组
				{ "背景", "相机", "纯色" },
				// 第2组
				{ "自创", "已有", "表情" },
				// 第3组
				{ "已有", "拟声音" },
				// 第4组
				{ "前景", "前景雨" },
				// 第5组
				{ "文本框", "自由对话" },
				// 第6组
				{ "保存" } };

		// Normal-state icons, shaped exactly like the title table, so [g][i] is the icon for title
		// [g][i]; the save group holds -1 in place of a drawable id.
		_TITLE_TOP_MENU_DRAWABLE_ID = new int[][] {
				// 第一组
				{ R.drawable.erji_bg01, R.drawable.erji_xiangce01,
						R.drawable.erji_chunse01 },
				// 第2组
				{ R.drawable.erji_zichuang01, R.drawable.erji_yiyou01,
						R.drawable.biaoqing01 },
				// 第3组
				{ R.drawable.erji_yiyou01, R.drawable.nishengci },
				// 第4组
				{ R.drawable.erji_qianjing01, R.drawable.erji_beijingyu01 },
				// 第5组
				{ R.drawable.erji_duihua01, R.drawable.erji_ziyoushuru01 },
				// 第6组
				{ -1 } };

		// Selected-state icons with the same shape as the normal ones; each pair differs only in
		// the 01/02 suffix of the drawable name.
		_TITLE_SELECT_TOP_MENU_DRAWABLE_ID = new int[][] {
				// 第1组
				{ R.drawable.erji_bg02, R.drawable.erji_xiangce02,
						R.drawable.erji_chunse02 },
				// 第2组
				{ R.drawable.erji_zichuang02, R.drawable.erji_yiyou02,
						R.drawable.biaoqing02 },
				// 第3组
				{ R.drawable.erji_yiyou02, R.drawable.nishengci02 },
				// 第4组
				{ R.drawable.erji_qianjing02, R.drawable.erji_beijingyu02 },
				// 第5组
				{ R.drawable.erji_duihua02, R.drawable.erji_ziyoushuru02 },
				// 第6组
				{ -1 } };

		// The bottom-bar titles come from the creat_bottom_bar string array resource, so their
		// count is set there; the two icon arrays below list six entries, from background through
		// save.
		_TITLE_BOTTOM_MENU_STRING = _context.getResources().getStringArray(
				R.array.creat_bottom_bar);
		// Selected and normal bottom icons run in parallel: index 0 matches MENU1_BACKGROUND, 4
		// matches MENU1_DIALOGUE and 5 is save.
		_TITLE_SELECT_BOTTOM_MENU = new int[] { R.drawable.erji_bg02,
				R.drawable.yiji_juese02, R.drawable.yiji_daoju02,
				R.drawable.yiji_donggan02, R.drawable.yiji_duihua02,
				R.drawable.yiji_baocun02 };
		_TITLE_BOTTOM_MENU = new int[] { R.drawable.erji_bg01,
				R.drawable.yiji_juese01, R.drawable.yiji_daoju01,
				R.drawable.yiji_donggan01, R.drawable.yiji_duihua01,
				R.drawable.yiji_baocun01 };

	}

	@Override
	public void onTopMenuClick(int position, int bottomMenuType, View v,
			GuguTopMenuView.MenuInfo info) {
		// Adds no behaviour of its own.
		super.onTopMenuClick(position, bottomMenuType, v, info);

	}

}
