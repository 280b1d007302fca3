package com.evneren.gugu.testdropmy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that wires a ViewPager and a PagerSlidingTabStrip found in its own view. It fills
 * the pager either with subclass fragments through ViewPagerStateFragmentAdapter or with subclass
 * views through ViewPagerAdapter. Both bind methods look the widgets up through getView(), style
 * the strip with initTabs, set the adapter, attach the strip and select page 0. They must
 * therefore be called once the fragment's view exists.
 */
public abstract class STBaseDragTopPagerFragment extends STBaseDragTopFragment {



	private ViewPager vp;
	public PagerSlidingTabStrip tab;
	private ViewPagerStateFragmentAdapter vpsfa;
	
	/**
	 * getFragmentList is read only by bindPagerFragment and getViewList only by bindPagerView,
	 * while getTitleArrays is read by both.
	 */
	public abstract List<Fragment> getFragmentList();
	public abstract ArrayList<View> getViewList();
	public abstract String[] getTitleArrays();
	
	/**
	 * 以V4的Fragment进行绑定
	 * @param fm
	 */
	public void bindPagerFragment(FragmentManager fm){
		bindPagerFragment(fm, R.id.view_pager, R.id.tabs);
	}
	
	public void bindPagerFragment(FragmentManager fm,int viewPageId,int tabsId){
		vp = (ViewPager) getView().findViewById(viewPageId);
		tab = (PagerSlidingTabStrip) getView().findViewById(tabsId); 
		initTabs();
		
		vpsfa = new ViewPagerStateFragmentAdapter(fm, getTitleArrays(), getFragmentList());
		
		vp.setAdapter(vpsfa);
		vp.setOffscreenPageLimit(0);
		tab.setViewPager(vp);
		vp.setCurrentItem(0);
	}
	
	/**
	 * 以View进行绑定
	 */
	public void bindPagerView(){
		bindPagerView(R.id.view_pager, R.id.tabs);
	}
	
	public void bindPagerView(int viewPageId,int tabsId){
		vp = (ViewPager) getView().findViewById(viewPageId);
		tab = (PagerSlidingTabStrip) getView().findViewById(tabsId); 
		
		initTabs();
		vp.setAdapter(new ViewPagerAdapter(getViewList(), getTitleArrays()));
		vp.setOffscreenPageLimit(0);
		tab.setViewPager(vp);
		vp.setCurrentItem(0);
	}
	
	public void initTabs(){
		tab.setTextColorResource(R.color.main_text);
		tab.setShouldExpand(true);
		tab.setTextSize(ScreenUtil.dpToPx(16));
		tab.setIndicatorTextColor(true);
		tab.setIndicatorColorResource(R.color.line_bg);
		tab.setLightTextColorResource(R.color.gugu_tabtitle_color);
		tab.setUnderlineColorResource(R.color.line_bg);
		tab.setUnderlineHeight(2);
		tab.setIndicatorHeight(2);
	}
	

	/**
	 * 根据索引获取标题
	 * @param position
	 * @return
	 */
	public String getTtitle(int position ) {
		// String.valueOf turns a null page title into the text "null".
		return String.valueOf(vp.getAdapter().getPageTitle(position));
	}
	/**
	 * 设置页面
	 * @param position 索引
	 */
	public void setCurrentItem(int position){
		// Out-of-range positions are ignored; with three pages, only 0 to 2 switch the page.
		if(0 <= position && position < vp.getAdapter().getCount()){
			vp.setCurrentItem(position);
		}
	}
	
	
	/**
	 * 设置标签 可以在子类中使用
	 */
	public void setTabTitle(String[] str){
		// vpsfa is assigned only in bindPagerFragment, so this works after that bind and not after
		// bindPagerView.
		vpsfa.setTitles(str);
		tab.notifyDataSetChanged();
	}
	
	
	/** 获取viewPager */
	public ViewPager getViewPager() {
		return vp;
	}
	
	/** 获取PagerSlidingTabStrip */
	public PagerSlidingTabStrip getPageTabStrip() {
		return tab;
	}
}
