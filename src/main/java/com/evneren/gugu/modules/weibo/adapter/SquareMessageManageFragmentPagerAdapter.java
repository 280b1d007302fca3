package com.evneren.gugu.modules.weibo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.weibo.controller.SquareMessageAnswerFragmentController;
import com.evneren.gugu.modules.weibo.controller.SquareMessageCommentFragmentController;
import com.evneren.gugu.modules.weibo.controller.SquareMessageRewardFragmentController;

import java.util.ArrayList;
import java.util.List;

public class SquareMessageManageFragmentPagerAdapter extends ComicClubMsgActivity.AbsComicClubMessageAdapter {
    private List<Fragment> list = new ArrayList<>();

    public SquareMessageManageFragmentPagerAdapter(FragmentActivity mAct) {
        super(mAct);
        list.add(RefreshAndLoadMoreFragment.newInstance(SquareMessageRewardFragmentController.class));
        list.add(RefreshAndLoadMoreFragment.newInstance(SquareMessageAnswerFragmentController.class));
        list.add(RefreshAndLoadMoreFragment.newInstance(SquareMessageCommentFragmentController.class));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabText;
        switch (position) {
            case 0:
                tabText = mAct.getString(R.string.offer_detail);
                break;
            case 1:
                tabText = mAct.getString(R.string.activity_square_message_manage_tab_answer_text);
                break;
            case 2:
                tabText = mAct.getString(R.string.gugu_tasks_annunciate_text_tasks_comment);
                break;
            default:
                tabText = "";
        }
        return tabText;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
