/*
 * Supplies ComicClubMsgActivity with its pager adapter, title text and back handling, and passes
 * red-point badge updates on to the adapter.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.adapter.ComicClubMsgPagerAdapter;

/**
 * 漫画社消息页面控制器: the club message screen with its four tabs (club, posts, plans, recruits).
 */
public class ComicClubMsgActivityController extends AbsActivityLife implements ComicClubMsgActivity.IComicClubMessageController {

    private FragmentActivity activity;
    private ComicClubMsgPagerAdapter pagerAdapter;
    private int currentPage;

    public ComicClubMsgActivityController(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public ComicClubMsgActivity.AbsComicClubMessageAdapter getPagerAdapter() {
        // The adapter is built on first request and then reused, so the activity and
        // setShowRedPoint work on one instance; calling setShowRedPoint first simply creates it
        // early.
        if (pagerAdapter == null) {
            pagerAdapter = new ComicClubMsgPagerAdapter(activity);
        }
        return pagerAdapter;
    }

    @Override
    public String getTitleBarTitle() {
        return activity.getString(R.string.comic_club_message_title);
    }

    @Override
    public boolean onBackPressed() {
        // Always false, so this controller never claims the back press.
        return false;
    }

    @Override
    public void setCurrentPage(int mCurrentPage) {
        this.currentPage = mCurrentPage;
    }

    @Override
    public void setShowRedPoint(int position, int count, boolean isShow, boolean isCount) {
        // All four values are passed unchanged to the adapter for the tab at this position.
        getPagerAdapter().setShowRedPoint(position, count, isShow, isCount);
    }
}
