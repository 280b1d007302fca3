/*
 * Builds a horizontal strip of three text tabs. Each tab is a RelativeLayout wrapper that holds a
 * title TextView and a hidden dot badge. Every selection goes through setCurrentTab, whether it
 * comes from a click, from an attached ViewPager changing page, or from a caller. setCurrentTab
 * restyles every tab, stores currentTab, then moves the pager and notifies the listener. The store
 * tab is never selected; choosing it only fires onClickStore. Text colour depends on both the
 * selected tab and the lightTheme flag.
 */
package com.evneren.gugu.module.square.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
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
 * 广场主页面的 Tab View
 */

public class SquareTabView extends LinearLayout implements View.OnClickListener{
    /**
     * Limits tab-index parameters to the three TAB_ constants, which also serve as positions in
     * tabs and as pager page indexes.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef({TAB_FOLLOW, TAB_RECOMMEND, TAB_STORE})
    @interface TabIndex {}
    /**
     * init fills this in index order, so tabs.get(i) holds the tab whose index is i; setShowDot
     * relies on that ordering.
     */
    @NonNull
    private final List<TabItem> tabs = new ArrayList<>();
    @Nullable
    private ViewPager viewPager;
    @Nullable
    private OnTabChangedListener onTabChangedListener;
    /**
     * Starts at -1 so the first setCurrentTab(TAB_FOLLOW) in init passes the no-change check.
     * setCurrentTab never stores TAB_STORE here.
     */
    private int currentTab         = -1;
    /**
     * Because this starts true, the setLightTheme(lightTheme) call in init returns at once. The
     * initial light colours come from setCurrentTab instead.
     */
    private boolean lightTheme     = true;
    public static final int TAB_FOLLOW = 0;
    public static final int TAB_RECOMMEND = 1;
    public static final int TAB_STORE = 2;

    public SquareTabView(Context context) {
        super(context);
        init();
    }

    public SquareTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tabs.add(addTab(TAB_FOLLOW, R.string.follow));
        tabs.add(addTab(TAB_RECOMMEND, R.string.square_tab_discovery));
        tabs.add(addTab(TAB_STORE, R.string.square_tab_store));
        // Tabs must already be in the list here, because setCurrentTab styles them by walking
        // tabs.
        setCurrentTab(TAB_FOLLOW);
        setLightTheme(lightTheme);
    }

    private TabItem addTab(@TabIndex int index, @StringRes int title) {
        RelativeLayout wrapper = new RelativeLayout(getContext());
        // onClick reads this Integer tag to learn which tab was tapped.
        wrapper.setTag(index);
        wrapper.setPadding(dp2px(7f), 0, dp2px(7f), 0);
        // With clipping off, the dot, pushed outward by negative margins, can still draw into the
        // wrapper's padding.
        wrapper.setClipToPadding(false);
        wrapper.setOnClickListener(this);

        TextView text = new TextView(getContext());
        // The dot's ALIGN_RIGHT and ALIGN_TOP rules use this id to anchor to the text view.
        text.setId(R.id.text);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setText(title);
        RelativeLayout.LayoutParams centerText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        wrapper.addView(text, centerText);

        BubbleTextView dot = new BubbleTextView(getContext());
        // dot mode
        dot.setMode(1);
        // In the layout editor, fixed pixel values replace the DisplayUtils conversions.
        dot.setDotSize(!isInEditMode() ? DisplayUtils.dp2px(8f) : 16);
        RelativeLayout.LayoutParams rightTop = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightTop.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text);
        rightTop.addRule(RelativeLayout.ALIGN_TOP, R.id.text);
        // The negative margins shift the dot up and to the right so it overlaps the top-right
        // corner of the text.
        rightTop.topMargin = this.isInEditMode() ? -4 : -DisplayUtils.dp2px(2f);
        rightTop.rightMargin = this.isInEditMode() ? -12 : -DisplayUtils.dp2px(6f);
        dot.setVisibility(GONE);
        wrapper.addView(dot, rightTop);

        LayoutParams widthWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        widthWrap.leftMargin = dp2px(8f);

        addView(wrapper, widthWrap);
        return new TabItem(index, text, dot);
    }

    private int dp2px(float dp) {
        // Outside edit mode this defers to DisplayUtils. In the editor it just doubles the value,
        // so 7dp becomes 14px.
        return isInEditMode() ? (int) (dp * 2f) : DisplayUtils.dp2px(dp);
    }

    @ColorInt
    private int getColor(@ColorRes int res) {
        return isInEditMode() ? getResources().getColor(res) : ResourcesUtils.getColor(res);
    }

    @Override
    public void onClick(View v) {
        setCurrentTab((Integer) v.getTag());
    }

    /**
     * Only recolours text; size and boldness stay as setCurrentTab left them. In light mode the
     * selected tab gets color_fc6a70 and the others color_333333; in dark mode all tabs are white.
     * Returns early when the flag is unchanged.
     */
    public void setLightTheme(boolean light) {
        if (lightTheme == light) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = tabs.get(i);
            if (tabItem.index == currentTab) {
                if (light) {
                    tabItem.textView.setTextColor(getColor(R.color.color_fc6a70));
                } else {
                    tabItem.textView.setTextColor(Color.WHITE);
                }
            } else {
                if (light) {
                    tabItem.textView.setTextColor(getColor(R.color.color_333333));
                } else {
                    tabItem.textView.setTextColor(Color.WHITE);
                }
            }
        }
        lightTheme = light;
    }

    /**
     * Ignores an index equal to currentTab. TAB_STORE is intercepted: only the listener's
     * onClickStore runs, so the strip and pager stay on the previous tab. For other indexes the
     * chosen tab becomes 21dp and the rest 17dp, all fake-bold and coloured by lightTheme. Then
     * currentTab is stored and onTabChanged runs.
     */
    public void setCurrentTab(@TabIndex int index) {
        if (currentTab == index) {
            return;
        }
        if (index == TAB_STORE) {
            if (onTabChangedListener != null) {
                onTabChangedListener.onClickStore();
            }
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = tabs.get(i);
            if (tabItem.index == index) {
                tabItem.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                tabItem.textView.getPaint().setFakeBoldText(true);
                if (lightTheme) {
                    tabItem.textView.setTextColor(getColor(R.color.color_fc6a70));
                } else {
                    tabItem.textView.setTextColor(Color.WHITE);
                }
            } else {
                tabItem.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                tabItem.textView.getPaint().setFakeBoldText(true);
                if (lightTheme) {
                    tabItem.textView.setTextColor(getColor(R.color.color_333333));
                } else {
                    tabItem.textView.setTextColor(Color.WHITE);
                }
            }
        }
        // currentTab is stored before onTabChanged. If a pager callback re-enters setCurrentTab
        // with the same index, it stops at the early check.
        currentTab = index;
        invalidate();
        onTabChanged(index);
    }

    private void onTabChanged(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        if (onTabChangedListener != null) {
            onTabChangedListener.onTabChanged(index);
        }
    }

    /**
     * Page selections feed back into setCurrentTab. Swiping to page 1 restyles tab 1 and notifies
     * the listener; selecting page 2 only triggers onClickStore.
     */
    public void setViewPager(@Nullable ViewPager vp) {
        viewPager = vp;
        if (viewPager != null) {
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

    public void setShowDot(@TabIndex int index, boolean show) {
        // Looks the tab up by list position, so index must be 0 to 2 or get throws
        // IndexOutOfBoundsException.
        TabItem tabItem = tabs.get(index);
        tabItem.dotView.setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    private static class TabItem{
        @TabIndex int index;
        TextView textView;
        BubbleTextView dotView;

        TabItem(@TabIndex int index, TextView textView, BubbleTextView dotView) {
            this.index = index;
            this.textView = textView;
            this.dotView = dotView;
        }
    }

    public void setOnTabChangedListener(@Nullable OnTabChangedListener listener) {
        onTabChangedListener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * onTabChanged is never called for the store tab; onClickStore fires in its place whenever
     * that tab is chosen.
     */
    public interface OnTabChangedListener{
        void onTabChanged(@TabIndex int index);
        void onClickStore();
    }
}
