package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class MPagerSlidingTabStrip implements Serializable {
    //@@MPagerSlidingTabStrip
    private ViewPager viewPager;
    private CloudShopView onItemClickListener;
    private int index;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnItemClickListener(CloudShopView onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    //@@end MPagerSlidingTabStrip
}
