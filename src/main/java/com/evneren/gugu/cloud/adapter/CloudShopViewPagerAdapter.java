/*
 * Supplies the cloud shop pager with one fragment per TitleData entry, picking the fragment type
 * from the entry's category page number and taking each tab title from the same list.
 * FragmentStatePagerAdapter calls getItem whenever a page has to be created, so the order of
 * titleDatas fixes both the tab order and which fragment sits behind each title.
 */
package com.evneren.gugu.cloud.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evneren.gugu.cloud.TitleData;
import com.evneren.gugu.cloud.fragment.CloudDiyFragment;
import com.evneren.gugu.cloud.fragment.CloudGeneralFragment;
import com.evneren.gugu.cloud.fragment.CloudMineFragment;
import com.evneren.gugu.cloud.fragment.CloudRecommendFragment;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;

import java.util.List;

public class CloudShopViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * May be null; the pager then reports zero pages, and getPageTitle falls back to the base
     * adapter.
     */
    private List<TitleData> titleDatas;

    public CloudShopViewPagerAdapter(FragmentManager fm, List<TitleData> titleDatas) {
        super(fm);
        this.titleDatas = titleDatas;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment mPage = null;
        if (titleDatas == null) {
            CreateUtils.trace(this, "getItem() titleDatas = null");
        } else {
            TitleData titleData = titleDatas.get(position);
            int page = titleData.getCategoryPage();
            // Category page -1 gives CloudMineFragment, 0 gives CloudRecommendFragment, 6 gives
            // CloudDiyFragment, and 1 to 5 or 7 give CloudGeneralFragment. For example, page 3
            // yields a CloudGeneralFragment whose arguments hold pageId 3, which that fragment
            // later reads as its categoryId.
            switch (page) {
                case -1:
                    mPage = new CloudMineFragment();
                    break;
                case 0:
                    mPage = new CloudRecommendFragment();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    Bundle bundle = new Bundle();
                    bundle.putInt(CloudGeneralFragment.PAGE_ID,page);
                    mPage = new CloudGeneralFragment();
                    mPage.setArguments(bundle);
                    break;
                case 6:
                    mPage = new CloudDiyFragment();
                    break;
                // Any other page number is only traced, and no fragment is created for that
                // position.
                default:
                    CreateUtils.trace(this, "Page is wrong,Page = " + page);
            }
        }
        return mPage;
    }

    @Override
    public int getCount() {
        return titleDatas == null ? 0 : titleDatas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titleDatas == null) {
            // With no list there is no entry to read, so the base PagerAdapter title is returned.
            return super.getPageTitle(position);
        }
        TitleData titleData = titleDatas.get(position);
        return titleData.getTitle();
    }


}
