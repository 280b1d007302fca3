/*
 * Keeps its own copy of the items and builds each ViewPager page on demand. instantiateItem
 * inflates layoutResId, lets the subclass fill it through an ItemViewHelper, adds it to the
 * container, and destroyItem removes it. The page view itself is the key object, which
 * isViewFromObject compares by identity. getItemPosition answers POSITION_NONE for every page, so
 * each notifyDataSetChanged makes the pager drop and re-create all live pages.
 */
package com.evneren.gugu.common.base.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用ViewPager适配器: every page is inflated from one layout and bound in {@link #convert}.
 * Pages are rebuilt on notifyDataSetChanged.
 */
public abstract class QuickPagerAdapter<T> extends PagerAdapter {
    @LayoutRes
    private final int layoutResId;
    private final List<T> data;

    public QuickPagerAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public QuickPagerAdapter(@LayoutRes int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // Copies the list, so later changes to the caller's list do not reach the pager unseen; a
        // null list starts it empty.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    /**
     * 转换器: binds item to the page views.
     */
    protected abstract void convert(ItemViewHelper helper, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Replaces all items; callers refresh with notifyDataSetChanged.
     */
    public void setAll(List<T> list) {
        // Clearing first means a null list leaves the adapter empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the container supplies the layout params while the view is
        // added only once, by addView below.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);
        convert(new ItemViewHelper(view, position), getItem(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the View that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
