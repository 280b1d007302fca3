/*
 * A tab strip built on a TabLayout inflated from a layout, where code picks the tab instead of a
 * pager. Titles go in first, through setTitles or setDefaultTitles, and each becomes a tab with a
 * custom view. setSelectedPosition then restyles tabs by hand. The old tab gets the lighter text
 * colour and a collapsed indicator view. The new tab gets the darker colour and an indicator as
 * wide as its label. mTitles and mSelectedPosition are shared state, so titles must be set before
 * any selection.
 */
package com.evneren.gugu.modules.serials.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

public class NoViewPagerTabView extends FrameLayout {

    private List<String> mTitles;
    /**
     * Starts at 0, so the first setSelectedPosition call restyles tab 0 as unselected before it
     * styles the requested tab.
     */
    private int mSelectedPosition;
    private TabLayout mTabLayout;

    public NoViewPagerTabView(Context context) {
        super(context);
        initView();
    }

    public NoViewPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoViewPagerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor runs this, so mTabLayout is set before any other method can use it.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_comic_serials_tabs, this);
        mTabLayout = (TabLayout) findViewById(R.id.tab_bar);
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public void setDefaultTitles() {
        mTitles = new ArrayList<>();
        mTitles.add(getResources().getString(R.string.brief));
        mTitles.add(getResources().getString(R.string.serials_comic));
        setTitles(mTitles);
    }

    /**
     * Tabs are appended after any that already exist and nothing is cleared, so a second call adds
     * a second set of tabs.
     */
    public void setTitles(List<String> titles) {
        mTitles = titles;
        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(R.layout.tab_tablayout).setText(titles.get(i)));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only the upper bound is checked. For an index equal to or above the title count nothing
        // changes, and the previous tab stays selected.
        if (selectedPosition < mTitles.size()) {
            setUnSelect(mSelectedPosition);
            setSelect(selectedPosition);
            mSelectedPosition = selectedPosition;
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private void setUnSelect(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            TextView tv = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
            tv.setTextColor(Color.parseColor("#767676"));
            View view = tab.getCustomView().findViewById(R.id.indicator_view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            layoutParams.width = 0;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setSelect(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            tab.select();
            TextView tvSelect = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
            tvSelect.setTextColor(Color.parseColor("#222222"));
            View viewSelect = tab.getCustomView().findViewById(R.id.indicator_view);
            LinearLayout.LayoutParams layoutParamsSelect = (LinearLayout.LayoutParams)viewSelect.getLayoutParams();
            // The measured width is 0 until the label has been through a layout pass, and until
            // then the indicator stays collapsed.
            layoutParamsSelect.width = tvSelect.getMeasuredWidth();
            viewSelect.setLayoutParams(layoutParamsSelect);
        }
    }

}
