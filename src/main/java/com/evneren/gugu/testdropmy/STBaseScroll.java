package com.evneren.gugu.testdropmy;

import android.widget.ScrollView;

import com.evneren.gugu.testdropmy.base.RefreshScrollView;

/**
 * Contract for a pull-to-refresh scroll container: set a background, enter or leave the refresh
 * state, disable the header pull, and reach the inner ScrollView or RefreshScrollView.
 */
public interface STBaseScroll {
	/** 显示背景 */
	void setBackground(int bg);
	/** 
	 * 下面两个方法，是触发两个上拉和下拉刷新状态的<br>
	 * startRefreshState()这个用于进入下拉刷新的状态<br>
	 * stopRefreshState()这个方法，数据加载完毕后，调用此方法可以关闭刷新的箭头<br>
	 */
	void startRefreshState();
	void stopRefreshState();
	/** 没有头部的拉动效果 */
	void notRefreshFlag();
	ScrollView getScrollView();
	RefreshScrollView getRefreshScrollView();
}
