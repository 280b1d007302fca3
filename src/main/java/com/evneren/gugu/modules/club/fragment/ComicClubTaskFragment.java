/*
 * Builds a two-page pager on the tab-strip base class. The first page runs ComicClubTaskController
 * and the second DailyTaskController, each inside a RefreshAndLoadMoreFragment, with titles in the
 * same order. After the base view is set up, the host activity picks the starting page, and
 * onJumpClubTask lets the host switch pages later. Tab bar scrolling is disabled and the indicator
 * is aligned to the tab text.
 */
package com.evneren.gugu.modules.club.fragment;

import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.activity.DailyActivity;
import com.evneren.gugu.modules.club.controller.ComicClubTaskController;
import com.evneren.gugu.modules.home.controller.DailyTaskController;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily tasks of a club member: the club's tasks and the personal daily tasks, one tab each.
 * The tab first shown is the jump type DailyActivity was opened with.
 */
public class ComicClubTaskFragment extends SlidingTabStripAndViewPagerFragment {
    /**
     * Jump types double as page indices here, so JUMP_TYPE_CLUB has to equal the club page's
     * position, which is first in getFragmentList.
     */
    private static final int TAB_CLUB = DailyActivity.JUMP_TYPE_CLUB;

    public static ComicClubTaskFragment newInstance() {
        return new ComicClubTaskFragment();
    }

    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Order matters: it must match getTitles and the jump type indices.
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubTaskController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(DailyTaskController.class));
        return fragmentList;
    }

    @Override
    public String[] getTitles() {
        return new String[]{getString(R.string.comic_club_task_tab_club), getString(R.string.comic_club_task_tab_personal)};
    }

    @Override
    public void setView() {
        super.setView();
        if (getActivity() instanceof DailyActivity) {
            // super.setView runs first so the pager exists. The jump type is used directly as the
            // page index and false skips the scroll animation; under any other host the pager
            // keeps its default page.
            vpContent.setCurrentItem(((DailyActivity) getActivity()).getmJumpType(), false);
        }
    }

    /**
     * Shows the club task tab.
     */
    public void onJumpClubTask() {
        // Does nothing when the pager has not been set up yet.
        if (vpContent != null) {
            vpContent.setCurrentItem(TAB_CLUB, false);
        }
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
