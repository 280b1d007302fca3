/*
 * A four-tab pager for club messages. Each tab is a RefreshAndLoadMoreFragment built from a
 * controller class, and the constructor creates all four up front. getItem returns those same
 * instances rather than creating new ones, and getCount is the array length.
 */
package com.evneren.gugu.modules.club.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.controller.ClubPublishMsgController;
import com.evneren.gugu.modules.club.controller.ClubRecruitMsgController;
import com.evneren.gugu.modules.club.controller.ComicClubMsgController;
import com.evneren.gugu.modules.club.controller.ComicClubPlanMsgController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

public class ComicClubMsgPagerAdapter extends ComicClubMsgActivity.AbsComicClubMessageAdapter {

    /**
     * The array index is the tab position: 0 club, 1 publish, 2 plan, 3 recruit, matching the
     * titles in getPageTitle.
     */
    private Fragment[] _fragments = new Fragment[4];

    public ComicClubMsgPagerAdapter(FragmentActivity act) {
        super(act);
        _fragments[0] = RefreshAndLoadMoreFragment.newInstance(ComicClubMsgController.class);
        _fragments[1] = RefreshAndLoadMoreFragment.newInstance(ClubPublishMsgController.class);
        _fragments[2] = RefreshAndLoadMoreFragment.newInstance(ComicClubPlanMsgController.class);
        _fragments[3] = RefreshAndLoadMoreFragment.newInstance(ClubRecruitMsgController.class);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The default applies to any position outside 0 to 3.
        String title = mAct.getString(R.string.unknown);
        switch (position){
            case 0:
                title = mAct.getString(R.string.comic_club);
                break;
            case 1:
                title = mAct.getString(R.string.publish_post);
                break;
            case 2:
                title = mAct.getString(R.string.plan_title);
                break;
            case 3:
                title = mAct.getString(R.string.comic_msg_recruit);
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return _fragments[position];
    }

    @Override
    public int getCount() {
        return _fragments.length;
    }
}
