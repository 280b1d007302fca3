/*
 * Supplies a pager with one fragment and one title per tab, looked up by position, and switches
 * each tab's badge between a number, a plain dot and nothing. Badge views live in the parent
 * adapter's tab holders, which setShowRedPoint builds on demand before it touches them.
 */
package com.evneren.gugu.modules.comic_project.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;

import java.util.List;

public class ComicProjectPagerAdapter extends ComicClubMsgActivity.AbsComicClubMessageAdapter {

    private String[]      titles;
    private List<Fragment> arrayList;

    public ComicProjectPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Shows the count as text only when isShow holds, count is non-empty and isUseServerCount is
     * set; shows just the dot when the count is not to be used; hides both otherwise. count must
     * be non-null and index must fall inside the tab holders.
     */
    public void setShowRedPoint(int index, String count, boolean isShow, boolean isUseServerCount){
        initTabHolders();
        if(isShow && !count.isEmpty()){
            if(isUseServerCount) {
                mTabHolders[index].tvCount.setText(String.valueOf(count));
                mTabHolders[index].ivPoint.setVisibility(View.GONE);
                mTabHolders[index].tvCount.setVisibility(View.VISIBLE);
            }else{
                mTabHolders[index].ivPoint.setVisibility(View.VISIBLE);
                mTabHolders[index].tvCount.setVisibility(View.GONE);
            }
        }else{
            mTabHolders[index].ivPoint.setVisibility(View.GONE);
            mTabHolders[index].tvCount.setVisibility(View.GONE);
        }

    }
    /**
     * titles must have at least as many entries as list, since the page count comes from the list
     * and titles are indexed by the same position.
     */
    public ComicProjectPagerAdapter(FragmentActivity activity, String[] titles, List<Fragment> list) {
        super(activity);
        this.titles = titles;
        arrayList = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

}
