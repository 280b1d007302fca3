/*
 * Creates the message pager adapter for the given activity on first request and forwards red-point
 * updates to it.
 */
package com.evneren.gugu.modules.weibo.presenter;

import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.weibo.adapter.SquareMessageManageFragmentPagerAdapter;
import com.evneren.gugu.modules.weibo.contract.SquareMessageManageActivityContract;

public class SquareMessageManageActivityPresenter implements SquareMessageManageActivityContract.Presenter {
    private SquareMessageManageFragmentPagerAdapter adapter;
    private FragmentActivity activity;

    public SquareMessageManageActivityPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public ComicClubMsgActivity.AbsComicClubMessageAdapter getAdapter() {
        // The adapter is built on the first call and reused afterwards, so setShowRedPoint needs
        // getAdapter to have been called first.
        if (adapter == null) {
            adapter = new SquareMessageManageFragmentPagerAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void setShowRedPoint(int position, int count, boolean isBroadcast, boolean isDisplayPoint) {
        // The display flag is always passed as false, whatever isDisplayPoint holds.
        adapter.setShowRedPoint(position, count, isBroadcast, false);
    }
}
