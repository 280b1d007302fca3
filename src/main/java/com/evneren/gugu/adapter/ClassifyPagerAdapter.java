/*
 * FragmentPagerAdapter backed by two parallel lists: the fragments shown as pages, and the tab
 * titles. Page i uses fragment i and title i, the page count comes from the fragment list, and so
 * the title list must be at least as long.
 */
package com.evneren.gugu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分类管理器适配器
 * 
 * 
 */
public class ClassifyPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> _listFragment;// 填充分类页面数据

    private List<String> _listTabStr;// 填充page控件顶部标题

    /**
     * 构造方法
     * 
     * @param fm
     * @param listFragment
     * @param listTabStr
     */
    public ClassifyPagerAdapter(FragmentManager fm,
            List<Fragment> listFragment, List<String> listTabStr) {
        super(fm);

        this._listFragment = listFragment;

        this._listTabStr = listTabStr;
    }

    // 返回页面标题
    @Override
    public CharSequence getPageTitle(int position) {
        return _listTabStr.get(position);
    }

    @Override
    public Fragment getItem(int location) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold
        // that page's fragment, so later changes to the list do not replace pages already created.
        return _listFragment.get(location);
    }

    @Override
    public int getCount() {
        return _listFragment.size();
    }
}
