package com.evneren.gugu.modules.channel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IShowRedPoint;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.channel.controllers.ChannelApplyListFragmentController;
import com.evneren.gugu.modules.channel.controllers.ChannelMemberListFragmentController;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.fragment.SlidingTabStripAndViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 频道-管理
 */
public class ChannelManageFragment extends SlidingTabStripAndViewPagerFragment {

    private String[] strs;
    private int num = 0;

    public static ChannelManageFragment newInstance(Bundle args) {
        ChannelManageFragment fragment = new ChannelManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isResetFragmentStatePagerAdapter() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        // This replaces the adapter built by super.initView(). The casts in setView and
        // onPageSelected rely on mAdapter being this class.
        mAdapter = new ChannelManageFragmentPagerAdapter(getContext(), getChildFragmentManager());
    }


    /**
     * View和数据初始化方法
     */
    @Override
    public void setView() {
        super.setView();

        // The apply tab (index 1) shows memberApplyNewNum as a number badge. A missing key reads
        // as 0, which hides the badge.
        if (getArguments() != null) {
            ((ChannelManageFragmentPagerAdapter) mAdapter).setShowRedPoint(1, getArguments().getInt("memberApplyNewNum"), true, true);
        }
        onJumpType();
    }

    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();

        // 频道成员
        Bundle args = new Bundle();
        // Unlike setView, this assumes arguments are present.
        args.putString("channelId", getArguments().getString("channelId"));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ChannelMemberListFragmentController.class, args));

        // 成员申请
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ChannelApplyListFragmentController.class, getArguments()));

        return fragmentList;
    }

    @Override
    public String[] getTitles() {
        // The count sits in full-width parentheses after the first title, e.g. num 5 gives the
        // btnedit string plus "（5）". The array is kept in strs so that onResetTabBarStrEvent can
        // rewrite entry 0; strs stays null until this runs.
        strs = new String[]{getString(R.string.btnedit) + "（" + num + "）",
                getString(R.string.activity_channel_manage_apply_tab)};
        return strs;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception. Events reach this fragment only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onResetTabBarStrEvent(ChannelManageEvent event) {
        if (event.data instanceof Integer) {
            num = (Integer) event.data;

            // Only the first title is rebuilt. The apply tab title is left unchanged.
            strs[0] = getString(R.string.btnedit) + "（" + num + "）";
            mAdapter.setTitles(strs);
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isTabBarScrollEnabled() {
        return false;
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
    public void onPageSelected(int position) {
        // Selecting a page also clears that tab's badge.
        if (position == 0) {
            AnalyticsUtil.trackEvent("w107");
        } else if (position == 1) {
            AnalyticsUtil.trackEvent("w108");
        }
        ((ChannelManageFragmentPagerAdapter) mAdapter).setShowRedPoint(position, 0, false, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class ChannelManageFragmentPagerAdapter extends SlidingTabStripAndViewPagerFragment.SlidingTabStripAndViewPagerAdapter implements IShowRedPoint {

        public ChannelManageFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public void setShowRedPoint(int pos, int num, boolean isShow, boolean isShowNum) {
            initTabView();

            // The badge rules are: isShow false or num <= 0 hides both views. isShowNum shows the
            // count, with anything over 99 replaced by the view_red_point_total string (150 shows
            // that string, 42 shows "42"). Otherwise only the dot is shown.
            if (isShow && num > 0) {
                if (isShowNum) {
                    if (num > 99) {
                        tabHolders[pos].tvCount.setText(R.string.view_red_point_total);
                    } else {
                        tabHolders[pos].tvCount.setText(String.valueOf(num));
                    }
                    tabHolders[pos].ivPoint.setVisibility(View.GONE);
                    tabHolders[pos].tvCount.setVisibility(View.VISIBLE);
                } else {
                    tabHolders[pos].ivPoint.setVisibility(View.VISIBLE);
                    tabHolders[pos].tvCount.setVisibility(View.GONE);
                }
            } else {
                tabHolders[pos].ivPoint.setVisibility(View.GONE);
                tabHolders[pos].tvCount.setVisibility(View.GONE);
            }
        }
    }

    private void onJumpType() {
        if (getArguments() != null) {
            int type = getArguments().getInt("extra_type");
            // An extra_type of 0 or a missing extra leaves the first page selected. Any other
            // value is used directly as the page index.
            if (type != 0) {
                vpContent.setCurrentItem(this.getArguments().getInt("extra_type"));
            }
        }
    }
}
