package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class TabPageIndicator implements Serializable {
    //@@TabPageIndicator
    private ViewPager viewPager;
    private int currentItem;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }
    //@@end TabPageIndicator
}
