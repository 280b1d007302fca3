/*
 * Serves a fixed list of views, built in advance, to a ViewPager. Each page is attached to the
 * container when the pager asks for it and detached when it is destroyed. The view itself is
 * returned as the page key, so an identity check pairs keys with views.
 */
package com.evneren.gugu.common.testdropmy;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of ready views, one a page, with their tab titles (a page without a title has none).
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private String[] titles;

    public ViewPagerAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Guards against a null or short title array. With titles {"A"} and three views, position
        // 2 returns null instead of throwing.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
