package com.evneren.gugu.testdropmy.base;

import java.io.Serializable;
import java.util.List;

public class PagerSlidingTabStrip implements Serializable {
    //@@PagerSlidingTabStrip
    private int visibility;
    private LayoutParams layoutParams;
    private int textColorResource;
    private boolean shouldExpand;
    private int textSize;
    private boolean indicatorTextColor;
    private int indicatorColorResource;
    private int lightTextColorResource;
    private int underlineColorResource;
    private int underlineHeight;
    private int indicatorHeight;
    private ViewPager viewPager;
    private OnPageChangeListener onPageChangeListener;

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setLayoutParams(LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setTextColorResource(int textColorResource) {
        this.textColorResource = textColorResource;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIndicatorTextColor(boolean indicatorTextColor) {
        this.indicatorTextColor = indicatorTextColor;
    }

    public void setIndicatorColorResource(int indicatorColorResource) {
        this.indicatorColorResource = indicatorColorResource;
    }

    public void setLightTextColorResource(int lightTextColorResource) {
        this.lightTextColorResource = lightTextColorResource;
    }

    public void setUnderlineColorResource(int underlineColorResource) {
        this.underlineColorResource = underlineColorResource;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
    //@@end PagerSlidingTabStrip
}
