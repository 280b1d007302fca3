/*
 * Fills a ViewGroup directly with one child per item, with no AdapterView involved. setAdapter
 * clears the group and adds getView(i, null, null) for each index below a count.
 * notifyDataSetChanged repeats that with the stored group and count. Items come from a List or an
 * array chosen by the constructor. setAdapter must run before notifyDataSetChanged, which reuses
 * llPage.
 */
package com.evneren.gugu.adapter.home.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class STBaseGroupAdapter<T> {

    private    Context        context;
    private    LayoutInflater inflater;
    private   List<T> arrayList   = null;// 集合
    private   T[]     arrays      = null;// 数组
    private   boolean flagArrays  = false;// 设置是否为数组的标记
    private   ViewGroup llPage;// 根控件
    /**
     * Stored by setAdapter and reused unchanged by notifyDataSetChanged, so later changes in data
     * size are not followed: with 5 items and setAdapter(group, 3), only items 0 to 2 are shown,
     * even after a refresh.
     */
    private int maxCount = 0;// 最大数据量，仅在使用notifyDataSetChanged时使用

    public STBaseGroupAdapter(Context context, List<T> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
        flagArrays = false;
    }

    public STBaseGroupAdapter(Context context, T[] arrays) {
        this.context = context;
        this.arrays = arrays;
        inflater = LayoutInflater.from(context);
        flagArrays = true;
    }

    public int getCount() {
        return flagArrays ? arrays.length : arrayList.size();
    }

    public T getItem(int p) {
        return flagArrays ? arrays[p] : arrayList.get(p);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only called from setAdapter, always with null convertView and null parent, so each call must
     * build a fresh view and nothing is recycled.
     */
    abstract protected View getView(int p, View converView, ViewGroup parent);

    protected View getInflaterView(int layout) {
        return getInflaterView(layout, null);
    }

    protected View getInflaterView(int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent);
    }

    public List<T> getList() {
        return arrayList;
    }

    public T[] getArrays() {
        return arrays;
    }

    public void setAdapter(ViewGroup llPage) {
        setAdapter(llPage, getCount());
    }

    /**
     * maxCount may differ from getCount; if it is larger, getView receives indices past the data
     * and getItem throws on them.
     */
    public void setAdapter(ViewGroup llPage, int maxCount) {
        this.llPage = llPage;
        this.maxCount = maxCount;
        this.llPage.removeAllViews();
        for (int i = 0; i < maxCount; i++) {
            this.llPage.addView(getView(i, null, null));
        }
    }

    public void notifyDataSetChanged() {
        setAdapter(llPage, maxCount);
    }

    protected String getResString(int resId) {
        return context.getResources().getString(resId);
    }

    protected int getResColor(int resId) {
        return context.getResources().getColor(resId);
    }

}
