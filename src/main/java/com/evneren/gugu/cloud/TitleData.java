package com.evneren.gugu.cloud;

/**
 * Pairs a tab label with the category page it opens; the constants are the page values, with mine
 * at -1 and recommend at 0.
 */
public class TitleData {
	
	/**
	 * CloudShopView orders its tabs differently from these values, putting props (4) before dialog
	 * (3).
	 */
	public static final int SHOPPAGE_MINE   	= -1;
	public static final int SHOPPAGE_RECOMMEND  = 0;
	public static final int SHOPPAGE_BG   	  	= 1;
	public static final int SHOPPAGE_CHARACTER	= 2;
	public static final int SHOPPAGE_DIALOG		= 3;
	public static final int SHOPPAGE_PROPS 		= 4;
	public static final int SHOPPAGE_FRONT 		= 5;
	public static final int SHOPPAGE_CLOTHING	= 6;
	public static final int SHOPPAGE_BASE 		= 7;
	
	private String title;
	/**可选的标题栏:
	 * -1 我的
	 *  0 推荐
	 *  1 背景
	 *  2 角色 ,
	 *  3 对话
	 *  4 道具 
	 *  5 前景
	 *  6 服装
	 */
	private int categoryPage;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getCategoryPage() {
		return categoryPage;
	}
	public void setCategoryPage(int categoryPage) {
		this.categoryPage = categoryPage;
	}
	
}
