/*
 * A two-tab pager fragment. The first tab is a refresh-and-load-more list driven by the contribute
 * list controller, and the second by the invite list controller. Tab titles come from string
 * resources in the same order. After the base setView, the pager jumps to the tab index passed as
 * the "extra_type" argument. Selecting the second tab sends an analytics event.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeListFragmentController;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteListFragmentController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.fragment.SlidingTabStripAndViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelContributeOrInviteFragment extends SlidingTabStripAndViewPagerFragment {

    public static ChannelContributeOrInviteFragment newInstance(Bundle args) {
        ChannelContributeOrInviteFragment channelContributeOrInviteFragment = new ChannelContributeOrInviteFragment();
        channelContributeOrInviteFragment.setArguments(args);
        return channelContributeOrInviteFragment;
    }

    @Override
    public boolean isResetFragmentStatePagerAdapter() {
        return false;
    }

    @Override
    public boolean isTabBarScrollEnabled() {
        return false;
    }


    @Override
    public void setView() {
        super.setView();
        onJumpType();
    }


    @Override
    public List<Fragment> getFragmentList() {
        // This order must match getTitles. Index 1 is the invite tab, and both onPageSelected and
        // the extra_type jump depend on that index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RefreshAndLoadMoreFragment.newInstance(ChannelContributeListFragmentController.class));
        fragments.add(RefreshAndLoadMoreFragment.newInstance(ChannelInviteListFragmentController.class));
        return fragments;
    }

    @Override
    public String[] getTitles() {
        return new String[]{
                getString(R.string.activity_works_msg_tab_contribute),
                getString(R.string.activity_works_msg_tab_invite)};
    }

    @Override
    public void setTabStyle(MPagerSlidingTabStrip tabStrip) {
        tabStrip.setIndicatorPaddingLeftRight(0);
        tabStrip.setIndicatorAlignText(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only index 1 is tracked, once each time that tab becomes selected, including on a later
        // return to it.
        if (position == 1) {
            AnalyticsUtil.trackEvent("w41");
        }
    }

    // 按参数 extra_type 跳转到对应的页签
    private void onJumpType() {
        // Bundle.getInt returns 0 for a missing key, so a missing or 0 extra_type leaves the pager
        // on the first tab. For example, extra_type 1 opens the invite tab.
        if (getArguments() != null && getArguments().getInt("extra_type") != 0) {
            vpContent.setCurrentItem(getArguments().getInt("extra_type"));
        }
    }
}
