/*
 * Serves a list of ready-made views as pager pages, titled from a parallel array, and the view
 * list can be swapped. Every page counts as changed on each notifyDataSetChanged, so the pager
 * re-creates them all.
 */
package com.evneren.gugu.widget.create;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the create screen's pickers, given as views; the views can be replaced.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mListViews;
    private final String[] mTitles;

    public ViewPagerAdapter(List<View> views, String[] titles) {
        mListViews = views;
        mTitles = titles;
    }

    /**
     * This does not notify the pager; the new views appear after the next notifyDataSetChanged.
     */
    public void setmListViews(List<View> views) {
        mListViews = views;
    }

    @Override
    public int getCount() {
        return mListViews == null ? 0 : mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // A view still attached to another parent is detached first, because adding a view that
        // already has a parent throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null array, or a position past the end of the array, gives no title.
        return mTitles != null && position < mTitles.length ? mTitles[position] : null;
    }
}
