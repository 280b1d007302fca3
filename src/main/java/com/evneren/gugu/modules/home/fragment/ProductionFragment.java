/*
 * Home container that shows three child pages (follow, recommend, live) in a ViewPager linked to a
 * tab strip, under a title bar holding a hot-search field. The title bar's colour and theme follow
 * scroll progress posted as HomeTopBarEvent, but only while the recommend page is current; the
 * other pages force a white bar. The fragment also registers with HomeActivity for outer tab
 * changes, which gate the follow guide and keyword rotation. It queries a follow-unread flag, and
 * the result comes back through EventBus to set the dot on the first tab. Page order fixes the
 * indices used throughout: 0 follow, 1 recommend, 2 live.
 */
package com.evneren.gugu.modules.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.beginner.WorksFollowGuide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.event.HomeTopBarEvent;
import com.evneren.gugu.modules.home.follower.FollowUnreadEvent;
import com.evneren.gugu.modules.home.follower.FollowWrapperFragment;
import com.evneren.gugu.modules.home.live.LiveHomeFragment;
import com.evneren.gugu.modules.home.recommend.RecommendFragment;
import com.evneren.gugu.modules.home.view.HotSearchView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductionFragment extends BaseFragment implements HomeActivity.OnTabChangeListener{
    private List<Fragment> fragmentList;
    private ProductionTabView tabView;

    private ViewGroup layoutTitle;
    private ViewPagerStateFragmentAdapter pageAdapter;
    private HotSearchView searchView;
    /**
     * Last scroll percent received, kept even while another page is shown so switching back to
     * page 1 restores the matching bar colour.
     */
    private float topScrollPercentByRecommend = 0;
    /**
     * Outer HomeActivity tab, which is -1 until the first onTabChanged call; the follow guide only
     * shows when it is 0.
     */
    private int currentTabByHomeAct = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so HomeTopBarEvent and FollowUnreadEvent
        // posted while stopped are not received.
        EventBus.getDefault().register(this);
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTopBarShowEvent(HomeTopBarEvent event) {
        updateTitleBarColor(event.percent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_production, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutTitle = view.findViewById(R.id.layout_title);
        // From Lollipop on, the title bar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((FrameLayout.LayoutParams) layoutTitle.getLayoutParams()).topMargin = DisplayUtils.getStatusHeightPx();
        }

        pageAdapter = new ViewPagerStateFragmentAdapter(getChildFragmentManager(), getTitles(),
                getFragmentList(), getActivity());
        ViewPager viewPager = view.findViewById(R.id.viewPager_production);
        // A limit of 3 exceeds the page count, so all three child fragments stay alive while
        // switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pageAdapter);

        tabView = (ProductionTabView) view.findViewById(R.id.tabStrip);
        tabView.setViewPager(viewPager);
        // Opens on index 1, the recommend page, as set by the order in getFragmentList.
        viewPager.setCurrentItem(1);

        searchView = (HotSearchView) view.findViewById(R.id.search_data);
        searchView.updateSearchUiColor(false);
        // A hot keyword goes to the search screen's third argument and a typed keyword to its
        // second, with the other left null.
        searchView.setOnSearchListener((keywords, isHot) -> {
            AnalyticsUtil.trackEvent("sy44");
            if (isHot) {
                SearchActivity.searchAllType(new ContextProxy(ProductionFragment.this), null, keywords);
            } else {
                SearchActivity.searchAllType(new ContextProxy(ProductionFragment.this), keywords, null);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reaching the follow page marks the follow guide as no longer needed and records
                // an analytics event.
                if (position == 0) {
                    WorksFollowGuide.notShouldShow();
                    AnalyticsUtil.trackEvent("sy29");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabView.setOnTabChangedListener(currentTab -> {
            if (currentTab == 2) {
                AnalyticsUtil.trackEvent("sy333");
            }

            // The follow and live pages use a fixed white bar with collapsed search; returning to
            // the recommend page reapplies the last stored scroll percent.
            if (currentTab == 0 || currentTab == 2) {
                layoutTitle.setBackgroundColor(Color.WHITE);
                tabView.setLightTheme(true);
                searchView.updateSearchUiColor(true);
                searchView.setExpanded(false);
            } else {
                updateTitleBarColor(topScrollPercentByRecommend);
            }
        });

        queryUnread();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host reports outer tab changes; under any other host
        // currentTabByHomeAct stays -1 and the guide never shows.
        if (context instanceof HomeActivity) {
            ((HomeActivity)context).addOnTabChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkShowGuide();
    }

    @Override
    public void onTabChanged(int tab) {
        this.currentTabByHomeAct = tab;
        // Entering outer tab 0 retries the guide and advances the hot-search keyword.
        if (currentTabByHomeAct == 0) {
            checkShowGuide();
            showNextSearchKeyword();
        }
    }

    /**
     * Continues the guide chain from a child page: shows the follow guide when it may show.
     */
    public void showFollowGuide() {
        checkShowGuide();
    }

    private void checkShowGuide() {
        // Needs both the base class's isViewInitiated flag and outer tab 0; otherwise calls from
        // onResume, onTabChanged or showFollowGuide do nothing.
        if (isViewInitiated) {
            if (currentTabByHomeAct == 0) {
                WorksFollowGuide.show(tabView);
            }
        }
    }

    public List<Fragment> getFragmentList() {
        // Built once and cached; the list order defines the tab indices that jumpToLiveHome,
        // refreshLive and onActivityResult2 rely on.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.add(Fragment.instantiate(getContext(), FollowWrapperFragment.class.getName()));
            fragmentList.add(Fragment.instantiate(getContext(), RecommendFragment.class.getName()));
            fragmentList.add(Fragment.instantiate(getContext(), LiveHomeFragment.class.getName()));
        }
        return fragmentList;
    }


    public String[] getTitles() {
        return new String[]{getString(R.string.pf_top_subscribe), getString(R.string.spcloud_tab_tuijian)};
    }


    private void queryUnread() {
        Request.build("?m=Api&c=HomePage&a=check_follow_unread")
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult response) {
                        boolean show = false;
                        if (response.isSuccess()) {
                            // The dot shows only when has_new equals 1; a has_new of 0, an
                            // unsuccessful result or a request failure all post false.
                            int has_new = response.getData().getAsJsonObject().get("has_new").getAsInt();
                            show = 1 == has_new;
                            EventBus.getDefault().post(new FollowUnreadEvent(show));
                        } else {
                            EventBus.getDefault().post(new FollowUnreadEvent(false));
                        }
                    }

                    @Override
                    protected void onFail(Exception ex, String msg) {
                        EventBus.getDefault().post(new FollowUnreadEvent(false));
                    }
                });
    }

    public static ProductionFragment newInstance() {
        return new ProductionFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowUnreadEvent event) {
        // Skips the update when the tab strip has not been bound yet.
        if (tabView != null) {
            tabView.setShowDot(0, event.show);
        }
    }

    private void updateTitleBarColor(float percent) {
        topScrollPercentByRecommend = percent;
        int currentTab = tabView.getCurrentTab();
        if (currentTab == 1) {
            // Above 0.7 the bar turns light, search collapses and the title bar becomes clickable;
            // at 0.7 or below the light theme is off and search is expanded.
            tabView.setLightTheme(percent > 0.70);
            searchView.updateSearchUiColor(percent > 0.70);
            if (percent > 0.7f) {
                searchView.setExpanded(false);
            } else {
                searchView.setExpanded(true);
            }
            // Alpha grows with the percent while the colour stays white: 0.5 gives (int) 127.5 =
            // 127, and 1.0 gives 255.
            layoutTitle.setBackgroundColor(Color.argb((int) (255 * percent), Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            layoutTitle.setClickable(percent > 0.7f);
            layoutTitle.invalidate();
        }
    }

    public void showNextSearchKeyword() {
        if (searchView != null) {
            searchView.showNextKeyword();
        }
    }

    public int getCurrentTab () {
        if (tabView != null) {
            return tabView.getCurrentTab();
        }
        // -1 means the tab strip has not been bound yet.
        return -1;
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        super.onUserChanged(isLogin);
        // Only a login, not a logout, reloads the live page.
        if (isLogin) {
            refreshLive();
        }
    }

    public void jumpToLiveHome() {
        tabView.setCurrentTab(2);
    }

    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (tabView.getCurrentTab() == 2) {
            // The live page is refreshed only when it is current and request code 1005 comes back;
            // the result is always passed on to the base class.
            if (requestCode == 1005) {
                refreshLive();
            }
        }
        return super.onActivityResult2(requestCode, resultCode, data);
    }

    private void refreshLive() {
        // Refreshes only the first LiveHomeFragment found in the cached list.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof LiveHomeFragment) {
                ((LiveHomeFragment) fragment).forceRefresh();
                break;
            }
        }
    }
}
