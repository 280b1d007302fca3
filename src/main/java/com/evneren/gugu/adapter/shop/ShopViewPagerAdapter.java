/*
 * Serves a ViewPager from a fixed array of fragments with matching titles. Each setter replaces
 * its array and calls notifyDataSetChanged; null arrays give no pages or default titles.
 */
package com.evneren.gugu.adapter.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ShopViewPagerAdapter extends FragmentStatePagerAdapter {
	private String[] TITLES;
	private Fragment[] mFragments;

	public ShopViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ShopViewPagerAdapter(FragmentManager fm, String[] Titles,
			Fragment[] Fragments) {
		super(fm);

		this.TITLES = Titles;
		this.mFragments = Fragments;
	}

	// 设置标题
	public void setTITLES(String[] TITLES) {
		this.TITLES = TITLES;
		notifyDataSetChanged();
	}

	// 设置fragment
	public void setmFragments(Fragment[] Fragments) {
		this.mFragments = Fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// With null fragments getCount is 0, so the pager should not ask for any item.
		return (mFragments == null) ? null : mFragments[position];
	}

	@Override
	public int getCount() {
		return (mFragments == null) ? 0 : mFragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// A titles array shorter than the fragments array throws ArrayIndexOutOfBoundsException
		// for the later pages.
		return (TITLES == null) ? super.getPageTitle(position)
				: TITLES[position];
	}
}
