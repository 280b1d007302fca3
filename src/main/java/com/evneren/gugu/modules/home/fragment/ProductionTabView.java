/*
 * Builds a horizontal strip of three text tabs. Each tab is a RelativeLayout holding a title and a
 * hidden dot badge at the title's upper right corner. Selecting a tab by tap, by setCurrentTab or
 * by a ViewPager page change enlarges and bolds its title, styles the others by theme, then sends
 * the index to the attached pager and listener. currentTab and lightTheme are shared state that
 * both styling methods read. tabs keeps the order in which items were added, so a tab index is
 * also its list position.
 */
package com.evneren.gugu.modules.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on every tab container come to onClick, which reads the tab's index back from the
 * container's tag.
 */
public class ProductionTabView extends LinearLayout implements View.OnClickListener {

    public static final int TAB_FOLLOW = 0;

    public static final int TAB_RECOMMEND = 1;

    public static final int TAB_LIVE = 2;

    /**
     * Pairs a tab's index with its title and dot views, so restyling and dot toggling need no view
     * lookups.
     */
    private static class TabItem {
        @TabIndex int index;
        TextView textView;
        BubbleTextView dotView;

        TabItem(@TabIndex int index, TextView textView, BubbleTextView dotView) {
            this.index = index;
            this.textView = textView;
            this.dotView = dotView;
        }
    }

    @Nullable
    private ViewPager viewPager;

    @NonNull
    private final List<TabItem> tabs = new ArrayList<>();

    /**
     * -1 matches no tab, so the first setCurrentTab(TAB_FOLLOW) in init is not skipped by its
     * early return.
     */
    private int currentTab = -1;

    /**
     * Starts true, so init's setLightTheme(true) returns at once. The first colors come from
     * setCurrentTab reading this flag: #333333 for the selected title and #999999 for the rest.
     */
    private boolean lightTheme = true;

    @Nullable
    private OnTabChangedListener onTabChangedListener;

    /**
     * Marks ints that hold tab indices; CLASS retention keeps the annotation in class files but
     * not at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface TabIndex {}

    public ProductionTabView(Context context) {
        super(context);
        init();
    }

    public ProductionTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductionTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Tabs must exist before setCurrentTab, or its styling loop has nothing to act on.
        // viewPager and the listener are still null here, so the first selection notifies no one.
        tabs.add(addTab(TAB_FOLLOW, R.string.pf_top_subscribe));
        tabs.add(addTab(TAB_RECOMMEND, R.string.spcloud_tab_tuijian));
        tabs.add(addTab(TAB_LIVE, R.string.pf_top_live));
        setCurrentTab(TAB_FOLLOW);

        setLightTheme(lightTheme);
    }

    private TabItem addTab(@TabIndex int index, @StringRes int title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        // The index is stored boxed; onClick unboxes it with an int cast.
        tab.setTag(index);
        tab.setPadding(dp2px(7), 0, dp2px(7), 0);
        tab.setClipToPadding(false);
        tab.setOnClickListener(this);

        TextView titleView = new TextView(getContext());
        // Every tab's title shares this id. The dot's ALIGN_RIGHT and ALIGN_TOP rules resolve only
        // within their own RelativeLayout, so the shared id does not clash.
        titleView.setId(R.id.text);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setText(title);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout.TRUE, which turns the rule on.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        tab.addView(titleView, layoutParams);

        BubbleTextView dotView = new BubbleTextView(getContext());
        dotView.setMode(1);
        // DisplayUtils must not be used in the layout editor, so fixed sizes are used there
        dotView.setDotSize(isInEditMode() ? 16 : DisplayUtils.dp2px(8));

        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text);
        dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.text);
        // The negative margins push the dot up and right past the title's corner;
        // setClipToPadding(false) lets it draw into the tab's padding. Edit-mode values are the dp
        // values doubled: -4 for 2dp, -12 for 6dp, 16 for 8dp. This matches the factor of 2 used
        // in dp2px.
        dotParams.topMargin = isInEditMode() ? -4 : -DisplayUtils.dp2px(2);
        dotParams.rightMargin = isInEditMode() ? -12 : -DisplayUtils.dp2px(6);
        dotView.setVisibility(GONE);
        tab.addView(dotView, dotParams);

        // MATCH_PARENT height makes each tab as tall as the strip, so CENTER_VERTICAL centres
        // titles against the whole bar.
        LayoutParams tabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabParams.leftMargin = dp2px(8);
        addView(tab, tabParams);

        return new TabItem(index, titleView, dotView);
    }

    /**
     * Outside the editor this uses the real screen density; in the editor a fixed factor of 2 is
     * used, so 7dp becomes 14px.
     */
    private int dp2px(float dp) {
        return isInEditMode() ? (int) (dp * 2) :  DisplayUtils.dp2px(dp);
    }

    private @ColorInt int getColor(@ColorRes int resId) {
        return isInEditMode() ? getResources().getColor(resId) : ResourcesUtils.getColor(resId);
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        setCurrentTab(index);
    }

    /**
     * Only recolors titles; size and boldness set by setCurrentTab stay. In the dark theme every
     * title is white. Passing the current value returns early, and no listener is notified.
     */
    public void setLightTheme(boolean light) {
        if (lightTheme == light) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (tab.index == currentTab) {
                if (light) {
                    tab.textView.setTextColor(getColor(R.color.color_333333));
                } else {
                    tab.textView.setTextColor(Color.WHITE);
                }
            } else {
                if (light) {
                    tab.textView.setTextColor(getColor(R.color.color_999999));
                } else {
                    tab.textView.setTextColor(Color.WHITE);
                }
            }
        }
        lightTheme = light;
    }

    /**
     * currentTab is assigned before onTabChanged. Any onPageSelected callback that follows
     * setCurrentItem therefore finds the index unchanged and returns here, instead of looping. An
     * index that matches no tab styles every title as unselected but is still stored and reported.
     * Tapping the current tab does nothing.
     */
    public void setCurrentTab(@TabIndex int index) {
        if (currentTab == index) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (tab.index == index) {
                tab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                tab.textView.getPaint().setFakeBoldText(true);
                if (lightTheme) {
                    tab.textView.setTextColor(getColor(R.color.color_333333));
                } else {
                    tab.textView.setTextColor(Color.WHITE);
                }
            } else {
                tab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tab.textView.getPaint().setFakeBoldText(false);
                if (lightTheme) {
                    tab.textView.setTextColor(getColor(R.color.color_999999));
                } else {
                    tab.textView.setTextColor(Color.WHITE);
                }
            }
        }
        currentTab = index;
        invalidate();

        onTabChanged();
    }

    /**
     * The pager is moved first, then the listener receives the already-updated currentTab.
     */
    private void onTabChanged() {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }

        if (onTabChangedListener != null) {
            onTabChangedListener.onTabChanged(currentTab);
        }
    }

    /**
     * Mirrors page selection into the tabs by treating each page position as a tab index, so pages
     * must be in tab order. Attaching does not move the pager to the current tab.
     */
    public void setViewPager(@Nullable ViewPager vp) {
        this.viewPager = vp;
        if (this.viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCurrentTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * index is used as a list position; any value outside 0..2 throws IndexOutOfBoundsException.
     */
    public void setShowDot(@TabIndex int index, boolean show) {
        TabItem tab = tabs.get(index);
        tab.dotView.setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    public void setOnTabChangedListener(@Nullable OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Called after the tabs are restyled and the pager, if any, has been moved.
     */
    public interface OnTabChangedListener {
        void onTabChanged(@TabIndex int index);
    }
}
