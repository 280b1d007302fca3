/*
 * Backs a tabbed pager of cloud shop pages, with one tab for each TitleData entry and the tab
 * title taken from it. getItem() builds the page for a tab's category id and caches it in
 * pageFragments under that id, so a repeated request returns the same fragment. setParams() stores
 * the block size and target ids for pages built later and pushes them into each cached page.
 * setRefresh() asks each cached page to refresh.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.evneren.gugu.modules.cloud.domain.TitleData;
import com.evneren.gugu.modules.cloud.fragment.CloudGeneralFragment;
import com.evneren.gugu.modules.cloud.fragment.CloudMineFragment;
import com.evneren.gugu.modules.cloud.fragment.CloudRecommendFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class CloudShopViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Target ids passed to general category pages; both are -1 until setParams() sets them.
     */
    private int targetCategoryID = -1;
    private int targetColumnID = -1;

    private List<TitleData> titleDataList;

    private String blockSize;

    /**
     * Keyed by category id rather than by position, so two tabs with the same category share one
     * fragment.
     */
    private SparseArray<Fragment> pageFragments;

    public CloudShopViewPagerAdapter(FragmentManager fm, @NonNull List<TitleData> titleDataList) {
        super(fm);
        pageFragments = new SparseArray<>();
        this.titleDataList = titleDataList;
    }

    @Override
    public Fragment getItem(int position) {
        int catagoryID = titleDataList.get(position).getCategoryPage();
        Fragment fragment;
        // Returning the cached fragment keeps a page's instance and state when the pager asks for
        // the same item again.
        if((fragment = pageFragments.get(catagoryID)) != null){
            return fragment;
        }
        // -1 我的，0 推荐，10-14 分类
        switch (catagoryID) {
            case -1:
                fragment = CloudMineFragment.getInstance(blockSize);
                break;
            case 0:
                fragment = CloudRecommendFragment.getInstance(blockSize);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // All five category ids share one page class, which is told apart by catagoryID
                // and given the current target ids.
                fragment = CloudGeneralFragment.getInstance(catagoryID, targetCategoryID, targetColumnID,blockSize);
                break;
            default:
                CreateUtils.trace(this, "Page is wrong,Page = " + catagoryID);
                break;
        }
        pageFragments.put(catagoryID,fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return titleDataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleDataList.get(position).getTitle();
    }

    public void setParams(String blockSize){
        // Used when no category or column is targeted; it passes -10 and -1 as the target ids.
        this.setParams(blockSize,-10,-1);
    }

    public void setParams(String blockSize,int target_categoryID,int target_columnID){
        this.blockSize = blockSize;
        this.targetCategoryID = target_categoryID;
        this.targetColumnID = target_columnID;
        // Pages not yet created read these values from the fields when getItem() builds them, and
        // pages already cached are updated here.
        int size = pageFragments.size();
        for(int i = 0 ; i < size ; ++i){
            Fragment fragment = pageFragments.valueAt(i);
            if(fragment != null){
                 if(fragment instanceof CloudRecommendFragment){
                    ((CloudRecommendFragment) fragment).setBockSize(blockSize);
                }else if(fragment instanceof CloudMineFragment){
                    ((CloudMineFragment) fragment).setBockSize(blockSize);
                }else if(fragment instanceof CloudGeneralFragment){
                    ((CloudGeneralFragment) fragment).setParams(blockSize,target_categoryID,target_columnID);
                }
            }
        }
    }

    /**
     * 刷新所有已创建的Fragment
     */
    public void setRefresh(){
        // Only pages created through getItem() are refreshed.
        int size = pageFragments.size();
        for(int i = 0 ; i < size ; ++i){
            Fragment fragment = pageFragments.valueAt(i);
            if(fragment != null){
                if(fragment instanceof CloudRecommendFragment){
                    ((CloudRecommendFragment) fragment).setRefresh();
                }else if(fragment instanceof CloudMineFragment){
                    ((CloudMineFragment) fragment).setRefresh();
                }else if(fragment instanceof CloudGeneralFragment){
                    ((CloudGeneralFragment) fragment).setRefresh();
                }
            }
        }
    }
}
