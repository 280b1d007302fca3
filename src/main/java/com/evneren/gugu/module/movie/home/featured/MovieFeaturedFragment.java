/*
 * The featured movie screen: a banner above a tabbed pager whose tabs mix server tags with local
 * hot, newest and drama entries. loadingData zips the banner and tag requests, and each of those
 * turns its own errors into an empty list. On the main thread it then hides the loader and calls
 * bindUiData. bindUiData shows or hides the banner, gives MyPageAdapter the tags, wires the pager
 * and tab strip, and afterwards jumps to the tab index taken from the tag response. MyPageAdapter
 * builds one fragment per tag and keeps custom tab views whose colors follow the selected page.
 */
package com.evneren.gugu.module.movie.home.featured;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.data.model.tag.MovieTagEnvelope;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.home.drama.DramaRecommendListFragment;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MovieFeaturedFragment extends BaseFragment {

    private MovieFeatureBanner bannerView;
    private ComicLoadingWidget loadingView;
    MPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MyPageAdapter pageAdapter;
    /**
     * The page to open after binding. It is set from the tag response's tabIndex and otherwise
     * keeps its last value, which starts at 0.
     */
    private int mCurrentSelectTab = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = (MovieFeatureBanner) view.findViewById(R.id.movie_banner);
        loadingView = (ComicLoadingWidget) view.findViewById(R.id.loading_view);
        // Tapping retry on the loading widget reruns loadingData, which starts a fresh pair of
        // requests each time.
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                loadingData();
            }
        });
        tabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter is created here but attached to the pager only in bindUiData, once data has
        // arrived.
        pageAdapter = new MyPageAdapter(getChildFragmentManager());

        loadingData();
    }

    private void loadingData() {
        showLoading();
        // zipWith waits for one item from each source before emitting a pair. Both sources recover
        // from their own errors with empty lists, so the error consumer below only sees failures
        // raised after that recovery, such as in the last map of getTags. observeOn moves both
        // consumers to the main thread because they touch views.
        getBannerData().zipWith(getTags(), new BiFunction<List<PlaysBanner>, List<Tag>, Pair<List<PlaysBanner>, List<Tag>>>() {
            @Override
            public Pair<List<PlaysBanner>, List<Tag>> apply(List<PlaysBanner> banners, List<Tag> tags) {
                return Pair.create(banners, tags);
            }
        })
                .compose(this.<Pair<List<PlaysBanner>, List<Tag>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<List<PlaysBanner>, List<Tag>>>() {
                    @Override
                    public void accept(Pair<List<PlaysBanner>, List<Tag>> listListPair) {
                        finishLoading();
                        bindUiData(listListPair);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        finishLoading();
                        loadingError();
                    }
                });
    }

    /**
     * A banner failure is logged and replaced by an empty list, so the zip still produces tabs and
     * bindUiData hides the banner.
     */
    private Observable<List<PlaysBanner>> getBannerData() {
        return RepositoryProvider.getMovieRepository().getMovieBanner().doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        }).onErrorReturnItem(new ArrayList<PlaysBanner>());
    }

    private Observable<List<Tag>> getTags() {
        return RepositoryProvider.getMovieRepository().getMovieChoiceTags()
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }).doOnNext(new Consumer<MovieTagEnvelope>() {
                    @Override
                    public void accept(MovieTagEnvelope envelope) {
                        // tabIndex is treated as 1-based: 3 selects page 2, and 0 or a negative
                        // value selects page 0. This runs before the zip emits, so bindUiData sees
                        // the new value.
                        mCurrentSelectTab = Math.max(0, envelope.tabIndex - 1);
                    }
                })
                .map(new Function<MovieTagEnvelope, List<Tag>>() {
                    @Override
                    public List<Tag> apply(MovieTagEnvelope envelope) {
                        return envelope.tags;
                    }
                })
                .onErrorReturnItem(new ArrayList<Tag>())
                .map(new Function<List<Tag>, List<Tag>>() {
                    // This map comes after the error fallback, so the hot, newest and drama tabs
                    // are added even when the tag request fails and the list is empty.
                    @Override
                    public List<Tag> apply(List<Tag> items) {
                        // Local tabs (hot, newest, drama) are mixed in with the server tags
                        items.add(0, new Tag("fake-hot", getString(R.string.gugu_hot), ""));
                        items.add(1, new Tag("fake-newest", getString(R.string.pf_top_newest), ""));
                        Tag dramaTab = new Tag("fake-drama", getString(R.string.movie_tab_drama), "");
                        // The drama tab goes to index 4 when the list already holds more than four
                        // entries, and to the end otherwise. Three server tags give [hot, newest,
                        // s1, s2, drama, s3]. No server tags give [hot, newest, drama].
                        if (items.size() > 4) {
                            items.add(4, dramaTab);
                        } else {
                            items.add(dramaTab);
                        }
                        return items;
                    }
                });
    }

    /**
     * Every successful load, retries included, rebinds the banner, adapter, pager and tab strip.
     */
    private void bindUiData(Pair<List<PlaysBanner>, List<Tag>> listListPair) {
        if (listListPair.first.isEmpty()) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.bindBannerData(listListPair.first);
        }
        pageAdapter.setPagesData(listListPair.second);
        // Keeps three pages alive on each side of the current one, so switching between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pageAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tabStrip.setTabWidth(DisplayUtils.dp2px(50));
        // Only page selection is handled; it recolors the custom tab views through the adapter.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageAdapter.setSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to mCurrentSelectTab 200 ms later, after the adapter and tab strip have been set
        // above. Page 0 stays selected until then.
        tabStrip.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(mCurrentSelectTab);
            }
        }, 200L);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(0, 0, 0);
    }

    private void finishLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the widget again with 1 as the first argument instead of the 0 used while loading, so
     * the retry listener set in onViewCreated can be reached.
     */
    private void loadingError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(1, 0, 0);
    }

    /**
     * Serves one fragment per tag. It also implements the tab strip's custom-tab hook, so each tab
     * is an inflated view whose text color marks the selected tab.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {

        private final List<Tag> tabList = new ArrayList<>();

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces the tab list as a whole. The remove inside the for-each is followed at once by
         * break, so the iterator never advances over the changed list and only the first matching
         * drama tag is dropped.
         */
        void setPagesData(List<Tag> data) {
            tabList.clear();
            tabList.addAll(data);
            // The local drama tab is not shown as a page
            for (Tag tag : tabList) {
                if (getString(R.string.movie_tab_drama).equalsIgnoreCase(tag.name) && "fake-drama".equalsIgnoreCase(tag.id)) {
                    tabList.remove(tag);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Local tabs are recognized by their localized name, compared case-insensitively, together
         * with their fixed id. Any other tag gets a MovieItemFragment for its id.
         */
        @Override
        public Fragment getItem(int position) {
            Tag tag = tabList.get(position);
            if (getString(R.string.pf_top_newest).equalsIgnoreCase(tag.name) && "fake-newest".equalsIgnoreCase(tag.id)) {
                return MovieItemNewestFragment.newInstance();
            } else if (getString(R.string.gugu_hot).equalsIgnoreCase(tag.name) && "fake-hot".equalsIgnoreCase(tag.id)) {
                return MovieItemHotFragment.newInstance();
            } else if (getString(R.string.movie_tab_drama).equalsIgnoreCase(tag.name) && "fake-drama".equalsIgnoreCase(tag.id)) {
                return DramaRecommendListFragment.newInstance();
            } else {
                return MovieItemFragment.newInstances(tag.id);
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

        /**
         * Builds the holders on first use, then returns the cached root view for the position.
         */
        @Override
        public View getCustomTabView(int position) {
            initTabView();
            return tabHolders[position].rootView;
        }

        TabHolder[] tabHolders;

        /**
         * Holders are rebuilt only when the tab count changes, so a new list of the same size
         * keeps the old holders until setSelectTab rewrites their titles. Newly built holders
         * start dimmed, except the first.
         */
        void initTabView() {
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
         * Rewrites every title and dims every tab before highlighting the given position, so
         * exactly one tab stays highlighted. It reads tabHolders, so it expects initTabView to
         * have built them.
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

            /**
             * Inflated without a parent, so the tab strip can attach the view itself.
             */
            TabHolder() {
                this.rootView = getLayoutInflater().inflate(R.layout.view_plays_tab, null);
                this.tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
            }

            void setSelectTab(boolean isSelect) {
                tvTitle.setTextColor(getResources().getColor(isSelect ? R.color.color_fc6970 : R.color.color_999999));
            }
        }
    }
}
