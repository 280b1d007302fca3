/*
 * A BaseAdapter that shows a list of SpDiyPackage entries as grid cells. It uses the caller's list
 * directly for count and items. Each new cell is an SPCloudSelectItemView that gets fixed layout
 * params and is appended to views in creation order. Every getView call, whether for a new or a
 * recycled cell, refills the cell through initData. A listener registered with tab and page fires
 * once, when the position 0 cell is created on page 1.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.cloudsp.views.SPCloudSelectItemView;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.ArrayList;
import java.util.List;

public class SPCloudShopSelectGridViewAdapter extends BaseAdapter {
    private List<SpDiyPackage> diyPackages;
    private List<SPCloudSelectItemView> views;
    private Context mContext;
    private int gridViewHeight;
    private int tabId;
    private int page;
    private SPCloudSelectItemView firstView;
    private OnInitFirstViewListener onInitFirstViewListener;

    public SPCloudShopSelectGridViewAdapter(List<SpDiyPackage> list, Context mContext, int height) {
        this.diyPackages = list;
        this.mContext = mContext;
        this.gridViewHeight = height;
        views = new ArrayList<>();
    }

    /**
     * Call this before the grid first builds position 0, or the first-view callback is missed.
     */
    public void setOnInitFirstViewListener(int tabId, int page, OnInitFirstViewListener onInitFirstViewListener) {
        this.tabId = tabId;
        this.page = page;
        this.onInitFirstViewListener = onInitFirstViewListener;
    }

    public interface OnInitFirstViewListener {
        void onInitData(SPCloudSelectItemView itemView);
    }

    public SPCloudSelectItemView getItemView(int position) {
        // With an empty cache, getView builds a standalone view, which is also appended to views.
        // Otherwise the cached entry at that index is returned, and the index follows creation
        // order rather than data order.
        return views.size() == 0 || views.get(position) == null ? (SPCloudSelectItemView) getView(position, null, null) : views.get(position);
    }

    @Override
    public int getCount() {
        return diyPackages.size();
    }

    @Override
    public SpDiyPackage getItem(int position) {
        return diyPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SPCloudSelectItemView spCloudSelectItemView;
        if (convertView == null) {
            spCloudSelectItemView = new SPCloudSelectItemView(mContext);
            setItemViewLayoutParams(spCloudSelectItemView);
            views.add(spCloudSelectItemView);
            // The callback fires only for a freshly created cell. For example, position 0 on page
            // 2, or a recycled position 0 cell, does not trigger it.
            if (position == 0 && page == 1 && onInitFirstViewListener != null) {
                onInitFirstViewListener.onInitData(spCloudSelectItemView);
            }
        } else {
            spCloudSelectItemView = (SPCloudSelectItemView) convertView;
        }
        // initData runs on recycled views too, so a reused cell always shows the package now at
        // this position.
        spCloudSelectItemView.initData(diyPackages.get(position));
        return spCloudSelectItemView;
    }

    private void setItemViewLayoutParams(SPCloudSelectItemView spCloudSelectItemView) {
        // Both sizes only feed the trace line; the cell actually gets MATCH_PARENT width and
        // WRAP_CONTENT height. For example, gridViewHeight 400 gives height 200, and a 1080 px
        // screen at density 3 gives width (1080 - 30) / 4 = 262.
        int height = gridViewHeight / 2;
        int width = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(10)) / 4;
        CreateUtils.trace(this, "setItemViewLayoutParams() w = " + width + ", h = " + height);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        spCloudSelectItemView.setLayoutParams(lp);
    }
}
