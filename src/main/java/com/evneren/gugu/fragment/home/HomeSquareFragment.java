/*
 * Fills the two pages of HomeTwoTabFragment, with HomeTopicFragment at index 0 and
 * ProductionFragmentDetails built with argument 1 at index 1, and moves the pager when a tab is
 * selected.
 */
package com.evneren.gugu.fragment.home;

import com.evneren.gugu.adapter.home.FragmentAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.ProductionFragmentDetails;

public class HomeSquareFragment extends HomeTwoTabFragment {
    @Override
    public void onSelect(int i) {
        // Only selecting tab 0 records UM_A41; both tabs move the pager.
        if (i == 0) {
            CreateUtils.tracerr(this, "onSelect==" + i);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A41);
        }
        mViewPager.setCurrentItem(i);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mFragments[1] = ProductionFragmentDetails.newInstence(1);//全部作品
        mFragments[0] = HomeTopicFragment.newInstance();
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mFragmentAdapter);


    }

    public static HomeSquareFragment newInstance() {
        return new HomeSquareFragment();
    }
}
