/*
 * Shows the square "discovery" page as a row of custom tabs over a ViewPager of sub-pages, and can
 * overlay a one-time bouncing guide image on the "扩列" tab. fetchData requests the tab list from
 * the square repository and builds the pager, tab strip and listeners once the list arrives on the
 * main thread, using five built-in tabs when the list is empty or the request fails. MyPageAdapter
 * owns the tab list and the custom tab views, and the tab type decides which page fragment each
 * position gets. The guide image is added to the parent SquareFragment's RelativeLayout under the
 * id R.id.iv_guide_img, which cancelGuide and transGuide look up again. A request to jump to the
 * type-4 tab made before the tabs exist is stored and carried out once they load.
 */
package com.evneren.gugu.module.square.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.square.SquareDiscoveryTab;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.expansion.ExpansionFragment;
import com.evneren.gugu.module.square.discover.island.DreamIslandFragment;
import com.evneren.gugu.module.square.discover.recruit.ChildRecruitFragment;
import com.evneren.gugu.module.square.discover.topic.ChildTopicFragment;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广场-发现页
 */

public class SquareDiscoveryFragment extends BaseFragment {
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ComicLoadingWidget loadingWidget;
    MyPageAdapter pageAdapter;
    /**
     * Index of the page to select; the delayed post in onRequest applies it 200 ms after the
     * adapter is attached, so a jump set before then still takes effect.
     */
    private int mCurrentSelectTab = 0;

    /**
     * Set when jumpExpansion runs before any tabs are loaded, so onRequest can repeat the jump
     * once the list is in place.
     */
    private boolean shouldJumpExpansion = false;
    private static final String GUIDE_EVENT_ID_01 = "HL_DISCOVER_EXPANSION_01";//扩列 引导事件ID
    private static final String GUIDE_EVENT_ID_02 = "HL_DISCOVER_EXPANSION_02";//通话 引导事件ID
    /**
     * True while the guide animation is running; set by showExpansionGuide and cleared by
     * cancelGuide only when it finds and removes the image.
     */
    boolean isGuideShowing;

    public SquareDiscoveryFragment() {
        this.isGuideShowing = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter is created empty here and is only attached to the ViewPager in onRequest,
        // after the tab list has arrived.
        pageAdapter = new MyPageAdapter(getChildFragmentManager());
        loadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // The loading widget stays visible until the delayed post in onRequest hides it.
        loadingWidget.setComicLoading(0, 0, "");
        loadingWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the tab whose type is 4, or defers the jump when there are no tabs yet. The loop
     * does not stop at a match, so the last type-4 tab wins; with the default types [1,2,3,4,5]
     * the selected index is 3.
     */
    public void jumpExpansion() {
        if (pageAdapter == null || CollectionUtils.isEmpty(pageAdapter.tabList)) {
            shouldJumpExpansion = true;
            return;
        }
        shouldJumpExpansion = false;
        for (int i = 0; i < pageAdapter.tabList.size(); i++) {
            if (pageAdapter.tabList.get(i).type == 4) {
                mCurrentSelectTab = i;
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        onRequest();
    }

    private void onRequest() {
        // The request is bound to the fragment lifecycle, and onErrorReturnItem turns any upstream
        // error into an empty list, so a failed request falls into the built-in tabs branch below
        // instead of the error consumer.
        RepositoryProvider.providerSquareRepository().getSquareTabList()
                .compose(this.<List<SquareDiscoveryTab>>bindToLifecycle())
                .onErrorReturnItem(new ArrayList<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(squareDiscoveryTabs -> {
                    // An empty result, including one from a failed request, is filled in place
                    // with five built-in tabs whose type numbers match the cases in getItem and
                    // the analytics switch.
                    if (squareDiscoveryTabs.size() == 0) {
                        SquareDiscoveryTab tab1 = new SquareDiscoveryTab("推荐", 1);
                        SquareDiscoveryTab tab2 = new SquareDiscoveryTab("话题", 2);
                        SquareDiscoveryTab tab3 = new SquareDiscoveryTab("招募", 3);
                        SquareDiscoveryTab tab4 = new SquareDiscoveryTab("扩列", 4);
                        SquareDiscoveryTab tab5 = new SquareDiscoveryTab("梦映岛", 5);
                        squareDiscoveryTabs.add(tab1);
                        squareDiscoveryTabs.add(tab2);
                        squareDiscoveryTabs.add(tab3);
                        squareDiscoveryTabs.add(tab4);
                        squareDiscoveryTabs.add(tab5);
                    }
                    // The data must be in the adapter before it is attached and before the tab
                    // strip is bound, because the strip asks the adapter for its count and custom
                    // tab views when binding.
                    pageAdapter.setPagesData(squareDiscoveryTabs);
                    // Keeps up to three pages on each side of the current one alive, so with five
                    // tabs most pages are not rebuilt while swiping.
                    viewPager.setOffscreenPageLimit(3);
                    viewPager.setAdapter(pageAdapter);
                    tabStrip.setViewPager(viewPager);
                    if (getContext() != null) {
                        // Every tab is given a fixed width of 75 dp, converted to pixels.
                        tabStrip.setTabWidth(DisplayUtils.dp2px(75));
                    }
                    tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Restyles all custom tabs so only the selected one has the
                            // highlighted text colour.
                            pageAdapter.setSelectTab(position);
                            SquareDiscoveryTab discoveryTab = pageAdapter.getPagesData().get(position);
                            // The tab is matched by its display name, not its type; selecting it
                            // removes a guide that is still showing.
                            if ("扩列".equals(discoveryTab.name)) {
                                if (isGuideShowing) {
                                    cancelGuide();
                                }
                            }
                            // Sends one analytics event per tab type; a tab type outside 1 to 5
                            // sends nothing.
                            switch (discoveryTab.type) {
                                case 1:
                                    AnalyticsUtil.trackEvent("gc304");
                                    break;
                                case 2:
                                    AnalyticsUtil.trackEvent("gc305");
                                    break;
                                case 3:
                                    AnalyticsUtil.trackEvent("gc306");
                                    break;
                                case 4:
                                    AnalyticsUtil.trackEvent("gc307");
                                    break;
                                case 5:
                                    AnalyticsUtil.trackEvent("gc308");
                                    break;
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Moves the guide image sideways with the tab strip's scroll offset so it
                    // stays over its tab.
                    tabStrip.setScrollChangeListener(this::transGuide);
                    // The 200 ms delay lets the pager and tab strip finish laying out before the
                    // stored index is selected and the loading widget is hidden.
                    tabStrip.postDelayed(() -> {
                        viewPager.setCurrentItem(mCurrentSelectTab);
                        loadingWidget.setVisibility(View.GONE);
                    }, 200);
                    // Carries out a jump requested before the tabs were available; jumpExpansion
                    // clears the flag itself.
                    if (shouldJumpExpansion) {
                        jumpExpansion();
                    }
                    // Guide checks run after each tab load, once the tab views exist and can be
                    // measured.
                    checkShowGuide();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Pages come from FragmentStatePagerAdapter, and the tab strip draws its tabs from
     * getCustomTabView instead of plain titles.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {
        /**
         * Built lazily by initTabView, with one holder per entry in tabList.
         */
        TabHolder[] tabHolders;
        private final List<SquareDiscoveryTab> tabList = new ArrayList<>();

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the given list instead of keeping it, then tells the pager the page set changed.
         */
        void setPagesData(List<SquareDiscoveryTab> pagesData) {
            tabList.clear();
            tabList.addAll(pagesData);
            notifyDataSetChanged();
        }

        List<SquareDiscoveryTab> getPagesData() {
            return tabList;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps tab type to a page fragment: 1 recommend, 2 topic, 3 recruit, 4 expansion, 5
            // dream island; any other type falls back to the recommend page.
            SquareDiscoveryTab discoveryTab = tabList.get(position);
            if (discoveryTab.type == 1) {
                return Fragment.instantiate(getContext(), SquareRecommendFragment.class.getName());
            } else if (discoveryTab.type == 2) {
                return ChildTopicFragment.newInstance();
            } else if (discoveryTab.type == 3) {
                return ChildRecruitFragment.newInstance();
            } else if (discoveryTab.type == 4) {
                return Fragment.instantiate(getContext(), ExpansionFragment.class.getName());
            } else if (discoveryTab.type == 5) {
                return Fragment.instantiate(getContext(), DreamIslandFragment.class.getName());
            } else
                return Fragment.instantiate(getContext(), SquareRecommendFragment.class.getName());
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).name;
        }

        @Override
        public View getCustomTabView(int position) {
            // Builds the tab views on first use, so the strip can request them in any order.
            initTabView();
            return tabHolders[position].rootView;
        }

        void initTabView() {
            // Rebuilds all holders only when there are none yet or the tab count has changed;
            // otherwise existing views and their selection state are kept. It expects at least one
            // tab, since index 0 is marked selected below.
            if (tabHolders == null || tabHolders.length != tabList.size()) {
                tabHolders = new TabHolder[tabList.size()];
                for (int i = 0; i < tabHolders.length; i++) {
                    tabHolders[i] = new TabHolder();
                    tabHolders[i].tvTitle.setText(tabList.get(i).name);
                    tabHolders[i].setSelectTab(false);
                }
                // The first tab starts as selected, matching the pager's initial item.
                tabHolders[0].setSelectTab(true);
            }
        }

        /**
         * Needs initTabView to have run already; it resets every title and colour, then highlights
         * the given index.
         */
        void setSelectTab(int selectTab) {
            for (int i = 0; i < tabHolders.length; i++) {
                tabHolders[i].tvTitle.setText(tabList.get(i).name);
                tabHolders[i].setSelectTab(false);
            }
            tabHolders[selectTab].setSelectTab(true);
        }

        /**
         * Holds one inflated tab view and its title text for a single position.
         */
        public class TabHolder {
            public View rootView;
            public TextView tvTitle;

            TabHolder() {
                rootView = getLayoutInflater().inflate(R.layout.view_plays_tab, null);
                tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
                tvTitle.setBackgroundResource(R.drawable.bg_fdeff2_corner_11);
                if (getContext() != null) {
                    // The title is given a fixed size of 50 by 22 dp.
                    tvTitle.getLayoutParams().width = DisplayUtils.dp2px(50);
                    tvTitle.getLayoutParams().height = DisplayUtils.dp2px(22);
                }
            }

            void setSelectTab(boolean isSelect) {
                // Selected tabs get dark text and the others grey; the background is set to
                // transparent either way.
                tvTitle.setTextColor(getResources().getColor(isSelect ? R.color.color_333333 : R.color.color_999999));
                tvTitle.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * 新手引导：首次
     */
    private void checkShowGuide() {
        // The call guide has priority; the expansion guide is only checked when the call guide is
        // not due. Either one is shown after 500 ms, bound to the fragment lifecycle.
        if (shouldShowGuide(true)) {
            Observable.timer(500, TimeUnit.MILLISECONDS).compose(this.<Long>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> showExpansionGuide(true, R.drawable.pic_guide_lianmai));
        } else {
            if (shouldShowGuide(false)) {
                Observable.timer(500, TimeUnit.MILLISECONDS).compose(this.<Long>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> showExpansionGuide(false, R.drawable.pic_expansion_guide));
            }
        }
    }

    /**
     * 显示动画
     */
    private void showExpansionGuide(boolean isCallGuide, @DrawableRes int guideDrawable) {
        // Only the first tab named "扩列" gets the guide, and only while this fragment still has a
        // view.
        for (int i = 0; i < pageAdapter.getPagesData().size(); i++) {
            SquareDiscoveryTab discoveryTab = pageAdapter.getPagesData().get(i);
            if ("扩列".equals(discoveryTab.name) && getView() != null) {
                // An image already carrying the guide id is reused; otherwise a new one is created
                // with that id so cancelGuide and transGuide can find it later in the parent
                // layout.
                ImageView guideImg = (ImageView) getView().findViewById(R.id.iv_guide_img);
                if (guideImg == null) {
                    guideImg = new ImageView(getActivity());
                    guideImg.setId(R.id.iv_guide_img);
                }
                guideImg.setVisibility(View.VISIBLE);
                guideImg.setImageResource(guideDrawable);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(35), DisplayUtils.dp2px(35));
                View tabView = tabStrip.getTabViewByIndex(i);
                int[] l = new int[2];
                tabView.getLocationInWindow(l);
                // The image is placed 12 dp to the right of the tab's centre; for a tab at window
                // x 300 px and 150 px wide at density 2, the margin is 300 + 75 + 24 = 399 px.
                layoutParams.leftMargin = l[0] + tabView.getWidth() / 2 + DisplayUtils.dp2px(12);
                // Before Lollipop the status bar height is taken from the window y of the content
                // area, falling back to DisplayUtils when no activity is attached.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // 以内容区域的顶部位置作为状态栏高度，取不到时使用默认值
                    int statusBarHeight = -1;
                    if (getActivity() != null) {
                        View content = getActivity().findViewById(android.R.id.content);
                        int[] contentLocation = {-1, -1};
                        content.getLocationInWindow(contentLocation);
                        statusBarHeight = contentLocation[1];
                    }
                    if (statusBarHeight < 0) {
                        statusBarHeight = DisplayUtils.getStatusHeightPx();
                    }
                    // The image sits 20 dp above the tab; with tab y 200 px, density 2 and a 50 px
                    // status bar the top margin is 200 - 40 - 50 = 110 px.
                    layoutParams.topMargin = l[1] - DisplayUtils.dp2px(20) - statusBarHeight;
                } else {
                    layoutParams.topMargin = l[1] - DisplayUtils.dp2px(20);
                }
                SquareFragment fragment = (SquareFragment) getParentFragment();
                if (fragment != null) {
                    RelativeLayout relativeLayout = (RelativeLayout) fragment.getView();
                    // The image is only added when the left margin is positive; the animation and
                    // the guide-shown record below run either way.
                    if (relativeLayout != null && layoutParams.leftMargin > 0) {
                        relativeLayout.addView(guideImg, layoutParams);
                    }
                }
                // A 10 dp vertical bounce lasting 800 ms each way, reversing and repeating until
                // cleared.
                TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0,
                        DisplayUtils.dp2px(10));
                translateAnimation.setDuration(800);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                guideImg.startAnimation(translateAnimation);
                isGuideShowing = true;
                // Records the guide as shown under the event id that shouldShowGuide checks for
                // this guide type.
                if (!isCallGuide) {
                    BeginnerSettings.notShouldGuide(GUIDE_EVENT_ID_01);
                } else {
                    BeginnerSettings.notShouldGuide(GUIDE_EVENT_ID_02);
                }
                // Stops after the first matching tab.
                break;
            }
        }
    }

    /**
     * 是否显示引导
     *
     * @param isCallGuide true 通话引导  false 扩列引导
     */
    private boolean shouldShowGuide(boolean isCallGuide) {
        // The expansion guide depends only on its event id; the call guide also needs the
        // anonymous call window to be open now.
        boolean shouldGuide = false;
        if (!isCallGuide) {
            shouldGuide = BeginnerSettings.isShouldGuide(GUIDE_EVENT_ID_01);
        } else {
            shouldGuide = BeginnerSettings.isShouldGuide(GUIDE_EVENT_ID_02);
            if (shouldGuide) {
                shouldGuide = checkCallIsOpen();
            }
        }
        return shouldGuide;
    }

    /**
     * 移除引导及动画
     */
    final void cancelGuide() {
        // The removal is posted to the parent layout's queue, so it runs after any pending layout
        // work on that view.
        SquareFragment fragment = (SquareFragment) getParentFragment();
        if (fragment != null) {
            final RelativeLayout relativeLayout = (RelativeLayout) fragment.getView();
            if (relativeLayout != null) {
                relativeLayout.post(() -> {
                    ImageView iv_guide_img = (ImageView) relativeLayout.findViewById(R.id.iv_guide_img);
                    if (iv_guide_img != null) {
                        iv_guide_img.clearAnimation();
                        iv_guide_img.setVisibility(View.GONE);
                        relativeLayout.removeView(iv_guide_img);
                        isGuideShowing = false;
                    }
                });
            }
        }
    }

    /**
     * 匿名通话是否开启中
     */
    private boolean checkCallIsOpen() {
        boolean callIsOpen = false;
        // The open time is stored as two comma-separated values, start and end, in seconds.
        String openTime = SettingsManagement.user().getString("key_anonymous_call_open_time");
        boolean openState = SettingsManagement.user().getBoolean("key_anonymous_call_is_open", false);
        if (!TextUtils.isEmpty(openTime) && openState) {
            String[] strings = openTime.split(",");
            long startTime = TypeParseUtil.parseLong(strings[0]);
            long endTime = TypeParseUtil.parseLong(strings[1]);
            long serverTimeZone = System.currentTimeMillis() / 1000;
            // Both bounds are inclusive; with "100,200" a current time of 150 or 200 seconds
            // counts as open, and 201 does not.
            if (serverTimeZone >= startTime && serverTimeZone <= endTime) {
                callIsOpen = true;
            }
        }
        return callIsOpen;
    }

    /**
     * 扩列引导动画
     */
    private void transGuide(int i) {
        // Sets the guide image's horizontal offset to the value given by the tab strip's scroll
        // listener; it does nothing if no guide image is present.
        SquareFragment fragment = (SquareFragment) getParentFragment();
        if (fragment != null) {
            RelativeLayout relativeLayout = (RelativeLayout) fragment.getView();
            if (relativeLayout != null) {
                ImageView iv_guide_img = (ImageView) relativeLayout.findViewById(R.id.iv_guide_img);
                if (iv_guide_img != null) {
                    iv_guide_img.setTranslationX(i);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the guide when this page stops being visible, but only once the view has been set
        // up.
        if (isViewInitiated && !isVisibleToUser) {
            cancelGuide();
        }
    }
}
