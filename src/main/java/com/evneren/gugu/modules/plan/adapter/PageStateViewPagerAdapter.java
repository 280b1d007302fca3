/*
 * Supplies a ViewPager with fragments and tab titles from two parallel arrays, given to the
 * constructor or swapped in later through the setters, which call notifyDataSetChanged so the
 * pager asks again for its count and items.
 */
package com.evneren.gugu.modules.plan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PageStateViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] TITLES;

    private Fragment[] mFragments;

    public PageStateViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public PageStateViewPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        TITLES = titles;
        mFragments = fragments;
    }

    public void setTITLES(String[] TITLES) {
        this.TITLES = TITLES;
        notifyDataSetChanged();
    }

    public void setmFragments(Fragment[] mFragments) {
        this.mFragments = mFragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A null array gives zero pages, so this is not reached; otherwise the position must be
        // inside the fragments array.
        return mFragments == null ? null : mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must be at least as long as the fragments array once set; while it is
        // null the default title from the superclass is used.
        return TITLES == null ? super.getPageTitle(position) : TITLES[position];
    }
}
