/*
 * Shows search results as swipeable tabs, with one SearchTypeFragment for each presenter class
 * supplied by the host ISearchManager. The fragments list is built in onActivityCreated and read
 * directly by the pager adapter, so tabs, titles and refresh all work on the same instances. A
 * single type hides the tab strip and shows a count title instead.
 */
package com.evneren.gugu.module.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements ISearchTypeManager {

    /**
     * Shared by the adapter, refresh and switchToSearchType; it stays empty until
     * onActivityCreated runs.
     */
    private final List<SearchTypeFragment> fragments = new ArrayList<>();
    private SearchTypeViewPager adapter;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager vpContent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = view.findViewById(R.id.v_tab);
        vpContent = view.findViewById(R.id.vp_content);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an ISearchManager host no pages are built and the pager gets no adapter.
        if (!(getActivity() instanceof ISearchManager)) {
            return;
        }
        List<Class<? extends AbsSearchTypePresenter>> searchTypePresenterList =
                ((ISearchManager) getActivity()).getSearchTypePresenterList();
        fragments.clear();
        for (Class<? extends AbsSearchTypePresenter> searchTypePresenter : searchTypePresenterList) {
            fragments.add(SearchTypeFragment.newInstance(searchTypePresenter));
        }
        // Example: one presenter class gives one page, so the strip is hidden and that page shows
        // its count title. Zero classes also hide the strip and leave the pager empty.
        if (fragments.size() <= 1) {
            for (SearchTypeFragment searchTypeFragment : fragments) {
                searchTypeFragment.setShowCountTitle(true);
            }
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
        adapter = new SearchTypeViewPager(getChildFragmentManager());
        vpContent.setAdapter(adapter);
        // A limit equal to the page count keeps every tab's page attached instead of destroyed
        // when it goes off screen.
        vpContent.setOffscreenPageLimit(fragments.size());
        tabStrip.setViewPager(vpContent);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < fragments.size()){
                    // Casts the tab name to String for the analytics event, so getSearchTypeName
                    // must return a String or null here.
                    AnalyticsUtil.trackEvent("gc428", "search_type", (String) fragments.get(position).getSearchTypeName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void refresh() {
        // Marks each page's data as not initiated and asks it to fetch again with true.
        for (SearchTypeFragment fragment : fragments) {
            fragment.setDataInitiated(false);
            fragment.prepareFetchData(true);
        }
    }

    @Override
    public void switchToSearchType(int type) {
        // Picks the first page whose type matches; an unknown type, or the page already shown,
        // leaves the pager as it is.
        int toIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getSearchType() == type) {
                toIndex = i;
                break;
            }
        }
        if (toIndex != -1 && vpContent.getCurrentItem() != toIndex) {
            vpContent.setCurrentItem(toIndex, true);
        }
    }

    /**
     * Pager adapter that hands out the prebuilt fragments from the list rather than creating new
     * ones.
     */
    private class SearchTypeViewPager extends FragmentStatePagerAdapter {
        SearchTypeViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getSearchTypeName();
        }
    }
}
