package com.evneren.gugu.testdropmy;

import android.view.View;

import java.util.List;

/**
 * The old name of {@link com.evneren.gugu.common.testdropmy.ViewPagerAdapter}: pages given as views.
 */
public class ViewPagerAdapter extends com.evneren.gugu.common.testdropmy.ViewPagerAdapter {

    public ViewPagerAdapter(List<View> views, String[] titles) {
        super(views, titles);
    }
}
