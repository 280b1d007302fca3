/*
 * Builds the drama home screen: a banner on top, a tab strip over a pager of list fragments, a
 * loading/error widget and an add button. loadingData requests the banner list and the tag list
 * together and puts two fixed tabs in front of the tags. Once both lists arrive it hides the
 * loader and calls bindUiData, which shows or hides the banner and installs a fresh pager adapter.
 * The adapter maps each tag to a list fragment and also supplies custom tab views, whose text
 * colours it updates as pages are selected. A retry from the loading widget runs loadingData
 * again.
 */
package com.evneren.gugu.module.movie.home.drama;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DramaHomeFragment extends BaseFragment {
    private DramaBannerView bannerView;
    private ComicLoadingWidget loadingView;
    private ViewPager viewPager;
    private MPagerSlidingTabStrip tabStrip;
    private PagerAdapter pageAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = (DramaBannerView) view.findViewById(R.id.movie_banner);
        loadingView = (ComicLoadingWidget) view.findViewById(R.id.loading_view);
        // Tapping retry in the error state starts the whole load again, banner and tags together.
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                loadingData();
            }
        });
        tabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // throttleFirst passes the first tap and drops any further taps for the next 500 ms, so a
        // double tap opens only one screen. Logged-in users go to AddDramaSingleActivity in create
        // mode with argument 3; everyone else is sent to the welcome screen.
        RxView.clicks(view.findViewById(R.id.btn_add))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy353");
                    if (SettingsManagement.isLogin()) {
                        AddDramaSingleActivity.openCreate(this, 3);
                    } else {
                        WelcomeActivity.openWelcome(getContext(), false);
                    }
                });
        // Loads at once only when the fragment is already visible to the user; otherwise the load
        // is left to fetchData.
        if (getUserVisibleHint()) {
            loadingData();
        }
    }

    @Override
    protected void fetchData() {
        // Both this method and the visible-hint check in onViewCreated can start a load. Each load
        // that succeeds replaces the pager adapter in bindUiData.
        super.fetchData();
        loadingData();
    }

    private void loadingData() {
        showLoading();
        // A failed tag request becomes an empty list, so the screen still gets the two fixed tabs.
        // The list therefore always holds at least two entries, which initTabView relies on when
        // it selects index 0. Example: the server returns [A, B] and the tabs become [recommend,
        // latest, A, B].
        Observable<List<Tag>> tagsObserver = RepositoryProvider.getDramaRepository().getDramaHomeTags()
                .onErrorReturnItem(new ArrayList<Tag>())
                .map(new Function<List<Tag>, List<Tag>>() {
                    @Override
                    public List<Tag> apply(List<Tag> list) {
                        // The fake ids mark these two tabs so that getItem can send them to the
                        // recommend and newest fragments instead of a category list.
                        list.add(0, new Tag("fake-recommend", getString(R.string.cloud_category_recommend), ""));
                        list.add(1, new Tag("fake-hot", getString(R.string.pf_top_update), ""));
                        return list;
                    }
                });
        // zipWith emits once both requests have produced a list. An error from the banner request
        // is not recovered here; it reaches the error consumer, which shows the error state.
        RepositoryProvider.getDramaRepository().getDramaHomeBanner()
                .zipWith(tagsObserver, new BiFunction<List<PlaysBanner>, List<Tag>, Pair<List<PlaysBanner>, List<Tag>>>() {
                    @Override
                    public Pair<List<PlaysBanner>, List<Tag>> apply(List<PlaysBanner> playsBanners, List<Tag> tagList) {
                        return Pair.create(playsBanners, tagList);
                    }
                })
                .compose(this.<Pair<List<PlaysBanner>, List<Tag>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<List<PlaysBanner>, List<Tag>>>() {
                    @Override
                    public void accept(Pair<List<PlaysBanner>, List<Tag>> pair) {
                        finishLoading();
                        bindUiData(pair.first, pair.second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        finishLoading();
                        loadingError();
                    }
                });
    }

    private void bindUiData(List<PlaysBanner> banners, List<Tag> tabList) {
        // banners is read without a null check, so the banner request must deliver a list. An
        // empty list hides the banner entirely.
        if (banners.isEmpty()) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.bindBannerData(banners);
        }
        // A new adapter is built on every load, which also throws away the old tab holders. The
        // offscreen limit of 3 keeps up to three pages on each side of the current one alive.
        pageAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabList);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tabStrip.setTabWidth(DisplayUtils.dp2px(50.0F));
        // Only onPageSelected does any work: it recolours the tab views so the selected title is
        // dark and the rest are grey.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((ViewPagerAdapter) pageAdapter).setSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(0, 0, 0);
    }

    private void finishLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Uses the same widget as showLoading and differs only in the first argument to
     * setComicLoading.
     */
    private void loadingError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(1, 0, 0);
    }

    /**
     * Serves one fragment per tag and, as the tab strip's custom tab provider, one inflated tab
     * view per tag.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {

        private final List<Tag> tabList;
        /**
         * Built lazily by initTabView, and null until the tab strip first asks for a custom tab
         * view.
         */
        TabHolder[] tabHolders;

        ViewPagerAdapter(FragmentManager fm, @NonNull List<Tag> tabList) {
            super(fm);
            this.tabList = tabList;
        }

        @Override
        public Fragment getItem(int position) {
            // A tab counts as built-in only when both its id and its localized name match,
            // compared without regard to case. Any other tag opens a category list keyed by the
            // tag id, including one named like a built-in tab but with a different id.
            Tag tab = tabList.get(position);
            if (getString(R.string.cloud_category_recommend).equalsIgnoreCase(tab.name) &&
                    "fake-recommend".equalsIgnoreCase(tab.id)) {
                return DramaRecommendListFragment.newInstance();
            } else if (getString(R.string.pf_top_update).equalsIgnoreCase(tab.name) &&
                    "fake-hot".equalsIgnoreCase(tab.id)) {
                return DramaNewestListFragment.newInstance();
            } else {
                return DramaItemListFragment.newInstance(tab.id);
            }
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
            initTabView();
            return tabHolders[position].rootView;
        }

        void initTabView() {
            // Rebuilds the holders only when they are missing or the tag count has changed, so
            // calls for each position reuse the same views. A rebuild marks the first tab as
            // selected.
            if (tabHolders == null || tabHolders.length != tabList.size()) {
                tabHolders = new TabHolder[tabList.size()];
                for (int i = 0; i < tabHolders.length; i++) {
                    tabHolders[i] = new TabHolder();
                    tabHolders[i].tvTitle.setText(tabList.get(i).name);
                    tabHolders[i].setSelectTab(false);
                }
                tabHolders[0].setSelectTab(true);
            }
        }

        /**
         * Expects initTabView to have run already. It resets every title and colour, then
         * highlights the given position; selecting page 2 makes tab 2 dark and tabs 0, 1 and 3
         * grey.
         */
        void setSelectTab(int position) {
            for (int i = 0; i < tabHolders.length; i++) {
                tabHolders[i].tvTitle.setText(tabList.get(i).name);
                tabHolders[i].setSelectTab(false);
            }
            tabHolders[position].setSelectTab(true);
        }

        public class TabHolder {
            public View rootView;
            public TextView tvTitle;

            TabHolder() {
                rootView = getLayoutInflater().inflate(R.layout.view_plays_tab, null);
                tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
            }

            void setSelectTab(boolean select) {
                // Selected titles use color_333333 and the others use color_999999.
                tvTitle.setTextColor(getResources().getColor(select ? R.color.color_333333 : R.color.color_999999));
            }
        }
    }
}
