/*
 * Serves the production screen's fragments to a ViewPager by index, one page each; a null list
 * gives no pages.
 */
package com.evneren.gugu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the production screen: drafts and published works.
 */
public class ProductionDraftBoxAndPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public ProductionDraftBoxAndPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Kept as given, so the caller's list decides the page order.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
