/*
 * Shows a two-tab header (movie and drama) in which only one tab is highlighted at a time. It
 * inflates its layout and wraps each tab's text, underline and clickable container in a holder. A
 * click on a tab other than the current one first passes that tab's index to the listener, then
 * restyles the tabs through onSelectTab, which also records the new current index. curIndex starts
 * at 0, so a click on the first tab is ignored until onSelectTab sets another index.
 */
package com.evneren.gugu.module.movie.home.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;

public class MovieHomeTabView extends LinearLayout {
    private OnTabSelectedListener mOnTabSelectedListener;

    private TabItemHolder[] tabs;

    private int curIndex;

    public MovieHomeTabView(Context context) {
        this(context, null);
    }

    public MovieHomeTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieHomeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.v_movie_home_tab, this);
        // The array order fixes the index reported to the listener: 0 is the movie tab and 1 the
        // drama tab. The holders must be built after inflate so that findViewById can find the
        // views.
        tabs = new TabItemHolder[] {
                initMovieTab(),
                initDramaTab()
        };
        for (int i = 0, length = tabs.length; i < length; i ++) {
            // A separate copy of i is needed because the lambda can only capture effectively final
            // locals.
            final int index = i;
            tabs[i].tabContainer.setOnClickListener(view -> {
                if (index != curIndex) {
                    if (mOnTabSelectedListener != null) {
                        mOnTabSelectedListener.onTabSelected(index);
                    }
                    onSelectTab(index);
                }
            });
        }
    }

    /**
     * The index must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException before
     * curIndex changes. A direct call restyles the tabs without notifying the listener.
     */
    public void onSelectTab(int curIndex) {
        tabs[curIndex].underLine.setVisibility(VISIBLE);
        tabs[curIndex].tvTabText.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
        tabs[curIndex].tvTabText.getPaint().setFakeBoldText(true);
        for (int i = 0; i < tabs.length; i++) {
            if (i != curIndex) {
                tabs[i].underLine.setVisibility(GONE);
                tabs[i].tvTabText.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
                tabs[i].tvTabText.getPaint().setFakeBoldText(false);
            }
        }
        this.curIndex = curIndex;
    }

    private TabItemHolder initMovieTab() {
        TabItemHolder holder = new TabItemHolder();
        holder.tvTabText = (TextView)findViewById(R.id.tv_tab_movie);
        holder.tabContainer = findViewById(R.id.fl_tab_movie);
        holder.underLine = findViewById(R.id.v_under_line_movie);
        return holder;
    }

    private TabItemHolder initDramaTab() {
        TabItemHolder holder = new TabItemHolder();
        holder.tvTabText = (TextView)findViewById(R.id.tv_tab_drama);
        holder.tabContainer = findViewById(R.id.fl_tab_drama);
        holder.underLine = findViewById(R.id.v_under_line_drama);
        return holder;
    }

    /**
     * Passing null removes the listener, and clicks on a tab still restyle the tabs.
     */
    public void setOnTabSelectedLinstener(OnTabSelectedListener mOnTabSelectedListener){
        this.mOnTabSelectedListener = mOnTabSelectedListener;
    }

    private class TabItemHolder {
        TextView tvTabText;
        View underLine;
        View tabContainer;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
