package com.evneren.gugu.common.testdropmy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDragTopPagerActivity extends BaseActivity  {

    private ViewPager vp;
    public MPagerSlidingTabStrip tab;
    private ViewPagerStateFragmentAdapter viewPagerStateFragmentAdapter;

    public void bindPagerFragment(FragmentManager manager){
        bindPagerFragment(manager,R.id.viewpager,R.id.tabStrip);
    }
    public void bindPagerFragment(FragmentManager manager, int viewPageId, int tabStripId){
        vp = (ViewPager) findViewById(viewPageId);
        tab = (MPagerSlidingTabStrip) findViewById(tabStripId);
        viewPagerStateFragmentAdapter = new ViewPagerStateFragmentAdapter(manager, getTitleArrays(), getFragmentList(),this);
        vp.setAdapter(viewPagerStateFragmentAdapter);
        vp.setOffscreenPageLimit(0);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);

    }
    public void bindPagerFragment(FragmentManager manager, ViewPager viewPager, MPagerSlidingTabStrip mPagerSlidingTabStrip){
        vp = viewPager;
        tab = mPagerSlidingTabStrip;
        viewPagerStateFragmentAdapter = new ViewPagerStateFragmentAdapter(manager, getTitleArrays(), getFragmentList(),this);
        viewPager.setAdapter(viewPagerStateFragmentAdapter);
        viewPager.setOffscreenPageLimit(0);
        mPagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

    public void bindPagerView(){
        bindPagerView(R.id.view_pager, R.id.tabs);
    }
    public void bindPagerView(int pagerViewId, int tabScrollViewId){
        vp = (ViewPager) findViewById(pagerViewId);
        tab = (MPagerSlidingTabStrip) findViewById(tabScrollViewId);
        vp.setAdapter(new ViewPagerAdapter(getViewList(),getTitleArrays()));
        vp.setOffscreenPageLimit(0);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }
    public String getTtitle(int num){
        return String.valueOf(vp.getAdapter().getPageTitle(num));
    }
    public void setCurrentItem(int position){
        if (position >= 0 && position< vp.getAdapter().getCount()){
            vp.setCurrentItem(position);
        }
    }

    public void setTabTitle(String[] titles){
        viewPagerStateFragmentAdapter.setTitles(titles);
        tab.notifyDataSetChanged();
    }

    public ViewPager getViewPager(){
        return vp;
    }

    public MPagerSlidingTabStrip getPageTabStrip(){
        return tab;
    }

    public abstract ArrayList<View> getViewList();

    public abstract List<Fragment> getFragmentList();

    public abstract String[] getTitleArrays();


}
