/*
 * Shows a club's activity ranking in two fixed tabs, weekly then daily. Each page is a
 * RefreshAndLoadMoreFragment driven by ComicClubActiveRankController. The club id comes from the
 * host activity's intent and is copied into both page arguments, along with a flag telling the
 * controller which ranking to load. Tab bar scrolling and adapter resetting are turned off, and
 * page change callbacks are ignored.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.controller.ComicClubActiveRankController;

import java.util.ArrayList;
import java.util.List;

public class ComicClubActiveRankFragment extends SlidingTabStripAndViewPagerFragment {

    public static ComicClubActiveRankFragment newInstance() {
        return new ComicClubActiveRankFragment();
    }


    @Override
    public List<Fragment> getFragmentList() {
        // Read from the activity intent, so the fragment must be attached. A missing extra puts
        // null into both page arguments.
        String clubId = getActivity().getIntent().getStringExtra("extra_id");
        List<Fragment> fragmentList = new ArrayList<>();
        Bundle weekArg = new Bundle();
        weekArg.putBoolean("KEY_IS_WEEK_RANK", true);
        weekArg.putString("extra_id", clubId);
        // The weekly page comes first, and its position must match the first title in getTitles.
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubActiveRankController.class, weekArg));
        Bundle dayArg = new Bundle();
        dayArg.putBoolean("KEY_IS_WEEK_RANK", false);
        dayArg.putString("extra_id", clubId);
        // The daily page is second, differing from the first only in the flag being false.
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubActiveRankController.class, dayArg));
        return fragmentList;
    }

    @Override
    public String[] getTitles() {
        return new String[]{getString(R.string.comic_club_active_rank_tab_week), getString(R.string.comic_club_active_rank_tab_day)};
    }

    @Override
    public void setTabStyle(MPagerSlidingTabStrip tabStrip) {
        tabStrip.setIndicatorPaddingLeftRight(0);
        tabStrip.setIndicatorAlignText(true);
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
