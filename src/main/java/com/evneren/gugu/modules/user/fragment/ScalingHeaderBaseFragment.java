/*
 * Base for fragments that show a ViewPager with an MPagerSlidingTabStrip. Pages come either from
 * subclass fragments via bindPagerFragment or from plain views via bindPagerView, and tab titles
 * come from getTitleArrays. Either bind method must run after the fragment's view exists, since
 * both look up the widgets through getView(). It must also run before getTtitle or setCurrentItem,
 * which dereference the pager. Only bindPagerFragment creates viewPagerStateFragmentAdapter and
 * registers this class for page changes, so setTabTitle and the POSITION tracking in
 * onPageSelected depend on that path.
 */
package com.evneren.gugu.modules.user.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.testdropmy.ViewPagerAdapter;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public abstract class ScalingHeaderBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /***** UI *****/
    private ViewPager viewPager;
    private MPagerSlidingTabStrip tab;
    public ViewPagerStateFragmentAdapter viewPagerStateFragmentAdapter;
    /**
     * Static, so every instance of every subclass writes the same value; it holds the last
     * selected index and is not reset when a pager is bound.
     */
    public static int POSITION = 0;

    /**
     * 使用默认的 ViewPager 和 TabStrip 布局 id 关联页面
     */
    public void bindPagerFragment(FragmentManager fm) {
        bindPagerFragment(fm, R.id.viewpager, R.id.tabStrip);
    }

    public void bindPagerFragment(FragmentManager fm, int viewpagerId, int tabStripId) {
        //关联ViewPager
        viewPager = (ViewPager) getView().findViewById(viewpagerId);
        tab = (MPagerSlidingTabStrip) getView().findViewById(tabStripId);
        // getTitleArrays and getFragmentList are each called once here, so later changes to what
        // they return do not reach the adapter.
        viewPagerStateFragmentAdapter = new ViewPagerStateFragmentAdapter(fm, getTitleArrays(), getFragmentList(), getActivity());
        viewPager.setAdapter(viewPagerStateFragmentAdapter);
        viewPager.setOffscreenPageLimit(0);
        tab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Page changes reach onPageSelected through the tab strip's listener; bindPagerView does
        // not register one.
        tab.setOnPageChangeListener(this);
    }

    public void bindPagerView() {
        bindPagerView(R.id.viewpager, R.id.tabStrip);
    }


    public void bindPagerView(int viewpagerId, int tabStripId) {
        //关联ViewPager
        viewPager = (ViewPager) getView().findViewById(viewpagerId);
        tab = (MPagerSlidingTabStrip) getView().findViewById(tabStripId);
        viewPager.setAdapter(new ViewPagerAdapter(getViewList(), getTitleArrays()));
        viewPager.setOffscreenPageLimit(0);
        tab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public String getTtitle(int pos){
        // String.valueOf turns a null page title into the text "null".
        return String.valueOf(viewPager.getAdapter().getPageTitle(pos));
    }

    public void setCurrentItem(int pos) {
        // Out-of-range positions are ignored; with two pages, pos 2 or -1 leaves the current page
        // unchanged.
        if (pos >= 0 && pos < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(pos);
        }
    }

    public void setTabTitle(String[] titleArrays) {
        // Needs the adapter made by bindPagerFragment; the strip is then told to redraw its tabs
        // with the new titles.
        viewPagerStateFragmentAdapter.setTitles(titleArrays);
        tab.notifyDataSetChanged();
    }
    public abstract List<Fragment> getFragmentList();

    public abstract String[] getTitleArrays();

    public abstract ArrayList<View> getViewList();


    public ViewPager getViewPager() {
        return viewPager;
    }

    public MPagerSlidingTabStrip getPageTabStrip() {
        return tab;
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        POSITION = i;
    }
}
