/*
 * Shows a two-page pager (follow and discovery fragments) under a tab strip, with a search button
 * and a loading overlay in the title bar. On view creation it asks the server for scenarized info,
 * hides the overlay when a result arrives and keeps the store URL that the tab strip's store click
 * later opens. The store red dot is fetched at creation and again each time the fragment is
 * unhidden, as is the one-time guide dialog. fragmentList is built lazily once and shared by the
 * pager adapter and jumpExpansion, so both act on the same fragment instances.
 */
package com.evneren.gugu.module.square.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.square.SquareRedDot;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.module.square.dialog.SquareTipDialog;
import com.evneren.gugu.module.square.view.SquareTabView;
import com.evneren.gugu.modules.home.square.hot.data.Scenarized;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广场fragment
 */
public class SquareFragment extends BaseFragment {

    private SquareTabView tabView;
    private ViewPagerStateFragmentAdapter pageAdapter;
    private List<Fragment> fragmentList;
    private ComicLoadingWidget loadingWidget;
    private ViewGroup layoutTitle;
    private ImageView ivSearch;
    /**
     * Stays null until the scenarized response arrives; until then a store click by a logged-in
     * user opens nothing.
     */
    private String mStoreWebUrl;

    /**
     * Key of the show-once guide flag in BeginnerSettings, read by shouldShowGuide and cleared in
     * onShowDialog.
     */
    private static final String EVENT_ID = "HL_SQUARE_ALERT";

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutTitle = view.findViewById(R.id.layout_title);
        // From Lollipop on, the title bar's top margin equals the status bar height so it sits
        // below the status bar; the cast requires the title's parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutTitle.getLayoutParams();
            lp.topMargin = DisplayUtils.getStatusHeightPx();
        }
        // Titles and fragments must stay in the same order, since the adapter pairs them by index:
        // 0 is the follow page, 1 the discovery page.
        pageAdapter = new ViewPagerStateFragmentAdapter(getChildFragmentManager(), getTitles(),
                getFragmentList(), getActivity());
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // With two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pageAdapter);
        tabView = view.findViewById(R.id.tabStrip);
        tabView.setViewPager(viewPager);
        // Opens on page 1 (discovery); this runs after setViewPager so the tab strip is already
        // bound to the pager.
        viewPager.setCurrentItem(1);
        ivSearch = view.findViewById(R.id.iv_search);
        ivSearch.setColorFilter(ResourcesUtils.getColor(R.color.color_222222));
        ivSearch.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("gc303");
            SearchActivity.searchAllType(getContextProxy(), null, null);
        });
        loadingWidget = view.findViewById(R.id.loading_layout);
        // The overlay stays visible until getScenarizedInfo emits.
        loadingWidget.setComicLoading(0, 0, "");
        loadingWidget.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist, so these two branches cover every selection.
                if (position == 0) {
                    AnalyticsUtil.trackEvent("gc300");
                } else if (position == 1) {
                    AnalyticsUtil.trackEvent("gc301");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabView.setOnTabChangedListener(new SquareTabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {

            }

            @Override
            public void onClickStore() {
                // The dot is cleared before the login check, so it disappears even when the user
                // is sent to the welcome screen.
                tabView.setShowDot(2, false);
                AnalyticsUtil.trackEvent("gc302");
                if (SettingsManagement.isLogin()) {
                    if (!TextUtils.isEmpty(mStoreWebUrl) && getContext() != null) {
                        GuguWebActivity.open(new ContextProxy(getContext()), mStoreWebUrl);
                        // Re-applies the current tab so the strip's selection stays on the page
                        // that was showing.
                        tabView.setCurrentTab(tabView.getCurrentTab());
                    }
                } else {
                    WelcomeActivity.openWelcome(getContextProxy(), false);
                }
            }
        });
        layoutTitle.setBackgroundColor(Color.WHITE);
        tabView.setLightTheme(true);
        // Replaces the tint set just after inflation, so the icon ends up tinted color_333333.
        ivSearch.setColorFilter(ResourcesUtils.getColor(R.color.color_333333));
        ivSearch.invalidate();
        // getScenarizedInfo ends in onErrorReturnItem, so a failed request, or a null parse result
        // that map turns into an error, still emits an empty Scenarized and hides the overlay.
        getScenarizedInfo().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(scenarized -> {
            loadingWidget.setVisibility(View.GONE);
            mStoreWebUrl = scenarized.chuman_shop_url;
        });
        onShowDialog();
        getShopRedDot();
    }

    /**
     * Waits 100 ms, then on the main thread selects tab 1 and forwards the call to every discovery
     * fragment; the timer is dropped if the view is destroyed, and errors are logged.
     */
    public void jumpExpansion() {
        Observable.timer(100L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (tabView != null) {
                        tabView.setCurrentTab(1);
                    }
                    // fragmentList is null until getFragmentList has run, so the call does nothing
                    // before the view is created.
                    if (!CollectionUtils.isEmpty(fragmentList)) {
                        for (Fragment fragment : fragmentList) {
                            if (fragment instanceof SquareDiscoveryFragment) {
                                ((SquareDiscoveryFragment) fragment).jumpExpansion();
                            }
                        }
                    }
                }, LogUtils::e);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only runs when the fragment becomes visible, so the guide check and the red dot refresh
        // on each return.
        if (!hidden) {
            onShowDialog();
            getShopRedDot();
        }
    }

    private void getShopRedDot() {
        Request.build("?m=Api&c=Notification&a=get_square_noti_unread")
                .rx()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiResult -> {
                    SquareRedDot squareRedDot = apiResult.getSuccess(SquareRedDot.class);
                    // Dot 2 is shown only when shop_unread is non-empty; a missing result hides
                    // it.
                    tabView.setShowDot(2, squareRedDot != null && !TextUtils.isEmpty(squareRedDot.shop_unread));
                });
    }

    /**
     * The first call creates both fragments; later calls return the same list rather than new
     * instances.
     */
    public List<Fragment> getFragmentList() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            //关注
            fragmentList.add(Fragment.instantiate(getContext(), SquareFollowFragment.class.getName()));
            //发现
            fragmentList.add(Fragment.instantiate(getContext(), SquareDiscoveryFragment.class.getName()));
        }
        return fragmentList;
    }

    public String[] getTitles() {
        return new String[]{"关注", "发现"};
    }

    public int getCurrentTab() {
        // Returns -1 before the view has been created.
        return tabView != null ? tabView.getCurrentTab() : -1;
    }

    private Observable<Scenarized> getScenarizedInfo() {
        // An empty Scenarized replaces any failure, so subscribers never see an error.
        return Request.build("?m=Api&c=HomePage&a=square_scenarized")
                .setMethod(0)
                .rx()
                .map(apiResult -> apiResult.getSuccess(Scenarized.class))
                .onErrorReturnItem(new Scenarized());
    }

    private void onShowDialog() {
        // After 500 ms the flag is cleared and then the dialog is shown, so it appears at most
        // once for EVENT_ID.
        if (shouldShowGuide()) {
            Observable.timer(500L, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        BeginnerSettings.notShouldGuide(EVENT_ID);
                        SquareTipDialog.setView(getChildFragmentManager());
                    });
        }
    }

    public static boolean shouldShowGuide() {
        // Decided by BeginnerSettings for EVENT_ID alone; it is public and static, so callers can
        // check it without an instance.
        return BeginnerSettings.isShouldGuideNotDistinguishUser(EVENT_ID);
    }

}
