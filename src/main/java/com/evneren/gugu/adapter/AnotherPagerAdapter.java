/*
 * Serves a fixed list of fragments to a ViewPager by index, one page per fragment; a null list
 * gives no pages.
 */
package com.evneren.gugu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of another user's screen, one fragment each.
 */
public class AnotherPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;

    public AnotherPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        // The list is kept as given, so the caller's list decides the pages and their order.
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
