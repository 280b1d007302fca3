/*
 * A five-tab search results screen. Each tab is a RefreshAndLoadMoreFragment driven by its own
 * controller class, and only the first tab receives this fragment's arguments, which carry the
 * keywords. Selecting a tab stores its index, reports the tab title to UmengTrackUtils and, when
 * the host is SearchActivity and its presenter has non-empty keywords, posts a sticky
 * SearchResultEvent with the index and keywords on the default EventBus. A sticky event stays
 * available to subscribers that register after it is posted.
 */
package com.evneren.gugu.modules.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.fragment.SlidingTabStripAndViewPagerFragment;
import com.evneren.gugu.modules.home.activity.SearchActivity;
import com.evneren.gugu.modules.home.controller.ChannelSearchResultFragmentController;
import com.evneren.gugu.modules.home.controller.ComicClubSearchResultFragmentController;
import com.evneren.gugu.modules.home.controller.ComicPlaysSearchResultFragmentController;
import com.evneren.gugu.modules.home.controller.ComicSearchResultFragmentController;
import com.evneren.gugu.modules.home.controller.HotAuthorSearchResultFragmentController;
import com.evneren.gugu.modules.home.event.SearchResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class SearchFragment extends SlidingTabStripAndViewPagerFragment {

    /**
     * Index of the last selected tab. It is written only in onPageSelected and stays 0 until a
     * page is selected.
     */
    private int position;

    /**
     * The keywords go under the "extra_data" key, and getFragmentList passes these arguments only
     * to the first tab.
     */
    public static SearchFragment newInstance(String keywords) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_data",keywords);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public boolean isResetFragmentStatePagerAdapter() {
        return false ;
    }

    @Override
    public boolean isTabBarScrollEnabled() {
        return false ;
    }

    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        // List order must match getTitles, since onPageSelected uses one index for both the title
        // and the posted event. Index 0 is comics, 1 is dramas, 2 is hot authors, 3 is channels
        // and 4 is clubs.
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicSearchResultFragmentController.class ,getArguments()));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicPlaysSearchResultFragmentController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(HotAuthorSearchResultFragmentController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ChannelSearchResultFragmentController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubSearchResultFragmentController.class));
        return fragmentList;
    }

    @Override
    protected void initView() {
        super.initView();
        // An offscreen limit equal to the tab count (5) keeps every result page attached while the
        // user switches tabs.
        vpContent.setOffscreenPageLimit(getFragmentList().size());
    }

    @Override
    public String[] getTitles() {
        return new String[]{
                getString(R.string.add_blog_add_comic),
                getString(R.string.comic_drama),
                getString(R.string.comic_club_hot_author),
                getString(R.string.activity_search_type_channel),
                getString(R.string.fragment_comic_club_recruitment_center_tab_comic_club),
        };
    }
    @Override
    public void setTabStyle(MPagerSlidingTabStrip tabStrip) {
        // The tabs keep a fixed 105dp width instead of stretching, and the bar itself does not
        // scroll because isTabBarScrollEnabled returns false.
        tabStrip.setShouldExpand(false);
        tabStrip.setTabWidth(ScreenUtil.dpToPx(105));
        tabStrip.getLayoutParams().height = ScreenUtil.dpToPx(44);

        tabStrip.setIndicatorPaddingLeftRight(0);
        tabStrip.setIndicatorAlignText(true);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // This guards the index against the title array. For example, position 2 of 5 titles
        // reports the hot-author title string.
        if (getTitles()!=null  && getTitles().length>position){
            UmengTrackUtils.clickClassification(getTitles()[position]);
        }
        if (getActivity() instanceof SearchActivity){
            // No event is posted without a presenter or when the keywords are empty.
            if (((SearchActivity) getActivity()).getPresenter()!=null && !TextUtils.isEmpty(((SearchActivity) getActivity()).getPresenter().getKeywords())){
                String text = ((SearchActivity) getActivity()).getPresenter().getKeywords();
                EventBus.getDefault().postSticky(new SearchResultEvent(position,text));
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getPosition() {
        return position;
    }
}
