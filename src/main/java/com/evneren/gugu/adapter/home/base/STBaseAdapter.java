/*
 * Backs a BaseAdapter with either a List or an array, chosen once by the constructor, and gives
 * subclasses helpers to inflate layouts and read string and color resources; subclasses still
 * supply getView.
 */
package com.evneren.gugu.adapter.home.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class STBaseAdapter<T> extends BaseAdapter {

    private    Context       context;
    private   LayoutInflater inflater;
    private   List<T> arrayList   = null;// 集合
    private   T[]     arrays      = null;// 数组
    /**
     * Set only by the constructors: getCount and getItem read the array when true and the list
     * when false, ignoring the other container.
     */
    private   boolean flagArrays = false;// 设置是否为数组的标记

    public STBaseAdapter(Context context, List<T> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
        flagArrays = false;
    }

    public STBaseAdapter(Context context, T[] arrays) {
        this.context = context;
        this.arrays = arrays;
        inflater = LayoutInflater.from(context);
        flagArrays = true;
    }

    @Override
    public int getCount() {
        // The container picked by the constructor must be non-null, or this throws a
        // NullPointerException.
        return flagArrays ? arrays.length : arrayList.size();
    }

    @Override
    public T getItem(int p) {
        return flagArrays ? arrays[p] : arrayList.get(p);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected Context getContext() {
        return context;
    }

    protected View getInflaterView(int layout) {
        return getInflaterView(layout, null);
    }

    /**
     * With a non-null parent the new view is attached to it and the parent is returned; with null
     * the inflated root is returned unattached.
     */
    protected View getInflaterView(int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent);
    }

    public List<T> getList() {
        return arrayList;
    }

    /**
     * flagArrays is left as it is, so on an array-backed adapter the new list is ignored by
     * getCount and getItem.
     */
    public void setArrayList(List<T> arrayList) {
        this.arrayList = arrayList;
    }

    public T[] getArrays() {
        return arrays;
    }

    protected String getResourString(int resId) {
        return context.getResources().getString(resId);
    }

    protected int getResourColor(int resId) {
        return context.getResources().getColor(resId);
    }

    protected int getRiseDropColor(double d) {
        return 0;
    }

}
