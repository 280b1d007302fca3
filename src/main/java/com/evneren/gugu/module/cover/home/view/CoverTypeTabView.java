/*
 * Draws a fixed row of two tabs, comic at index 0 and movie at index 1, and tracks which one is
 * selected. initView builds a holder for each tab from the inflated layout and wires its click. A
 * click on a tab other than the current one notifies the listener first and then restyles the tabs
 * through onSelectTab. onSelectTab can also be called directly to set the selection without
 * notifying the listener.
 */
package com.evneren.gugu.module.cover.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;

public class CoverTypeTabView extends LinearLayout {
    private TabItemHolder[] tabs;
    private OnTabSelectedListener mOnTabSelectedListener;
    /**
     * Starts at 0, but no tab is styled until onSelectTab is called, and until then a click on
     * index 0 is ignored.
     */
    private int curIndex;
    private class TabItemHolder {
        TextView tvTabText;
        View tabContainer;
        View underLine;
    }

    public CoverTypeTabView(Context context) {
        this(context,null);
    }

    public CoverTypeTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverTypeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.v_cover_type_tab, this);
        // The array holds exactly the two tabs below, so valid positions are 0 and 1.
        tabs = new TabItemHolder[2];
        tabs[0] = initComicTab();
        tabs[1] = initMovieTab();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop index, so each click listener keeps its own tab's position.
            final int finalI = i;
            tabs[i].tabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-clicking the selected tab does nothing.
                    if(finalI != curIndex) {
                        if(mOnTabSelectedListener != null) {
                            // Listener receives a 1-based tab type
                            mOnTabSelectedListener.onTabSelected(finalI + 1);
                        }
                        // Runs after the listener call, so curIndex still holds the old index
                        // while the listener runs; for example, clicking index 1 from 0 reports 2
                        // and then underlines tab 1.
                        onSelectTab(finalI);
                    }
                }
            });
        }
    }

    /**
     * Takes a 0-based position; any value other than 0 or 1 overruns the array.
     */
    public void onSelectTab(int position) {
        tabs[position].underLine.setVisibility(VISIBLE);
        tabs[position].tvTabText.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        tabs[position].tvTabText.getPaint().setFakeBoldText(true);
        for (int i = 0; i < tabs.length; i++) {
            if(i != position) {
                tabs[i].underLine.setVisibility(GONE);
                tabs[i].tvTabText.setTextColor(ResourcesUtils.getColor(R.color.color_c4f2ff));
                tabs[i].tvTabText.getPaint().setFakeBoldText(false);
            }
        }
        // Updated last, after every tab has been restyled.
        curIndex = position;
    }

    private TabItemHolder initComicTab() {
        TabItemHolder tabItemHolder = new TabItemHolder();
        tabItemHolder.tvTabText = (TextView) findViewById(R.id.tv_cover_type_comic);
        tabItemHolder.tabContainer = findViewById(R.id.fl_cover_tab_comic);
        tabItemHolder.underLine = findViewById(R.id.v_under_line_comic);
        return tabItemHolder;
    }

    private TabItemHolder initMovieTab() {
        TabItemHolder tabItemHolder = new TabItemHolder();
        tabItemHolder.tvTabText = (TextView) findViewById(R.id.tv_cover_type_movie);
        tabItemHolder.tabContainer = findViewById(R.id.fl_cover_tab_movie);
        tabItemHolder.underLine = findViewById(R.id.v_under_line_movie);
        return tabItemHolder;
    }

    public interface OnTabSelectedListener{
        void onTabSelected(int position);
    }


    public void setOnTabSelectedLinstener(OnTabSelectedListener l) {
        this.mOnTabSelectedListener = l;
    }
}
