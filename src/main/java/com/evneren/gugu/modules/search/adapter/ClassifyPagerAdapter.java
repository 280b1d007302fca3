/*
 * Serves a ViewPager from a fixed list of fragments, with each tab title taken by the same index
 * from a parallel list of strings.
 */
package com.evneren.gugu.modules.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分类适配
 */
public class ClassifyPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> _listFragment;
	private List<String> _listTabStr;

    public ClassifyPagerAdapter(FragmentManager fm,List<Fragment> listFragment,List<String> listTabStr) {
        super(fm);
        this._listFragment = listFragment;
		this._listTabStr = listTabStr;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		// The title list must be at least as long as the fragment list, because the page count
		// comes from the fragments alone.
		return _listTabStr.get(position);
	}

	@Override
    public Fragment getItem(int position) {
        return _listFragment.get(position);
    }

	@Override
	public int getCount() {
		return _listFragment.size();
	}

}
