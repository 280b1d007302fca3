package com.evneren.gugu.testdropmy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The old name of {@link com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter}, for a
 * tab strip that names its tabs after the page titles (so it needs no screen for custom tabs).
 */
public class ViewPagerStateFragmentAdapter extends com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter {

    public ViewPagerStateFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm, titles, fragments, null);
    }
}
