/*
 * Deprecated fragment that shows a banner above a tab strip and a pager of list fragments, serving
 * as the view side of PlaysActivityContract. onViewCreated registers with EventBus, binds the
 * views, sizes the banner and then creates the presenter, which drives the screen through the
 * contract methods. Pull-to-refresh and the retry button both lead to presenter.onRefresh. The
 * refresh spinner and loading view clear when a sticky PlaysTagEvent carrying "refresh_complete"
 * arrives. Selecting a page restyles the custom tabs in the adapter and then notifies the
 * presenter.
 */
package com.evneren.gugu.modules.plays;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.FixedRadioFrameLayout;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.plays.contract.PlaysActivityContract;
import com.evneren.gugu.modules.plays.controller.PlaysContributeListFragmentController;
import com.evneren.gugu.modules.plays.controller.PlaysTagListFragmentController;
import com.evneren.gugu.modules.plays.controller.PlaysUpdateListFragmentController;
import com.evneren.gugu.modules.plays.event.PlaysTagEvent;
import com.evneren.gugu.modules.plays.presenter.PlaysActivityPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class PlaysFragment extends BaseFragment implements PlaysActivityContract.View {

    /**
     * Assigned at the end of onViewCreated, after the listeners that use it are installed; those
     * listeners read the field when they fire, not when they are created.
     */
    private PlaysActivityContract.Presenter presenter;
    private ChuManRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private MPagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPagerAdapter adapter;
    private FixedRadioFrameLayout bannerContainer;
    private AutoHomeScrollViewPager autoHomeScrollViewPager;
    private SmallDotView smallDotView;
    private ComicLoadingWidget loadingWidget;

    public static PlaysFragment newInstance() {
        return new PlaysFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plays, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadingWidget = view.findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                presenter.onRefresh();
            }
        });
        bannerContainer = view.findViewById(R.id.header);
        autoHomeScrollViewPager = view.findViewById(R.id.vnFLVPNews);
        smallDotView = view.findViewById(R.id.vnRLRGPointer);
        mPagerSlidingTabStrip = view.findViewById(R.id.tabStrip);
        viewPager = view.findViewById(R.id.view_pager);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so the presenter refresh runs there 500
                // ms after the pull gesture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.onRefresh();
                    }
                }, 500);
            }
        });
        setBanner();
        presenter = new PlaysActivityPresenter(this);
    }



    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so events stop once the
        // views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Sticky delivery lets a completion posted before registration still arrive. Removing it after
     * handling keeps it from being delivered again on the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshCompleteEvent(PlaysTagEvent playsTagEvent) {
        // String.valueOf accepts any data type; only the exact text "refresh_complete" ends the
        // refresh, and other events are ignored.
        if (playsTagEvent.getData() != null && String.valueOf(playsTagEvent.getData()).equals("refresh_complete")) {
            setOnRefreshComplete();
            EventBus.getDefault().removeStickyEvent(playsTagEvent);
            finishLoadingView();
        }
    }

    @Override
    public void setBanner() {
        // Banner height is the screen width times 350/750. For a width of 1080 px that gives
        // 1080*350/750 = 504 px, with the multiplication done first so integer division truncates
        // only once.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 350 / 750);
        autoHomeScrollViewPager.setLayoutParams(layoutParams);
        // The container's existing params are changed in place so its height matches the pager.
        bannerContainer.getLayoutParams().height = layoutParams.height;
    }

    @Override
    public void setViewPager(@NonNull List<Pair<String, String>> stringArrayList) {
        // An empty list leaves the pager and tab strip untouched.
        if (stringArrayList.size() > 0) {
            adapter = new ViewPagerAdapter(getChildFragmentManager(), stringArrayList);
            viewPager.setAdapter(adapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            mPagerSlidingTabStrip.setViewPager(viewPager);
            mPagerSlidingTabStrip.setTabWidth(ScreenUtil.dpToPx(65));
            mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The tab styling is updated before the presenter hears about the new page.
                    adapter.setSelectTab(position);
                    presenter.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    @Override
    public void setBannerVisibility(int visibility) {
        bannerContainer.setVisibility(visibility);
    }

    @Override
    public AutoHomeScrollViewPager getAutoHomeScrollViewPager() {
        return autoHomeScrollViewPager;
    }

    @Override
    public SmallDotView getSmallDotView() {
        return smallDotView;
    }

    @Override
    public void setOnRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void showLoadingView() {
        loadingWidget.setVisibility(View.VISIBLE);
        // 0: loading state
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void finishLoadingView() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingDataError(String errMsg) {
        loadingWidget.setVisibility(View.VISIBLE);
        // 1: error state
        loadingWidget.setComicLoading(1, 0, 0);
    }

    /**
     * Each tab is a pair: second is the visible title and the key for choosing the list type, and
     * first is the category passed to tag lists. The adapter also supplies custom tab views for
     * the strip.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {
        private final List<Pair<String, String>> tabList;

        ViewPagerAdapter(FragmentManager fm, @NonNull List<Pair<String, String>> list) {
            super(fm);
            tabList = list;
        }

        @Override
        public Fragment getItem(int i) {
            Pair<String, String> value = tabList.get(i);
            // Titles are matched case-insensitively against localized strings. The recommend title
            // gives the contribute list, the top-update title gives the update list, and any other
            // title gives a tag list keyed by the pair's first value.
            if (getString(R.string.cloud_category_recommend).equalsIgnoreCase(value.second)) {
                return RefreshAndLoadMoreFragment.newInstance(PlaysContributeListFragmentController.class);
            } else if (getString(R.string.pf_top_update).equalsIgnoreCase(value.second)) {
                return RefreshAndLoadMoreFragment.newInstance(PlaysUpdateListFragmentController.class);
            } else {
                Bundle arguments = new Bundle();
                arguments.putString("category", value.first);
                return RefreshAndLoadMoreFragment.newInstance(PlaysTagListFragmentController.class, arguments);
            }
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).second;
        }

        /**
         * Tab views are built lazily, one per tab, and reused by getCustomTabView and
         * setSelectTab.
         */
        private TabHolder[] tabHolders;

        @Override
        public View getCustomTabView(int position) {
            initTabView();
            return tabHolders[position].rootView;
        }

        void initTabView() {
            // The holders are rebuilt only when none exist or the tab count has changed; a fresh
            // set starts with tab 0 selected.
            if (tabHolders == null || tabHolders.length != tabList.size()) {
                tabHolders = new TabHolder[tabList.size()];
                for (int i = 0; i < tabHolders.length; i++) {
                    tabHolders[i] = new TabHolder();
                    tabHolders[i].tvTitle.setText(tabList.get(i).second);
                    tabHolders[i].setSelectTab(false);
                }
                tabHolders[0].setSelectTab(true);
            }
        }

        /**
         * Every tab is reset to unselected and retitled before the given position is marked. This
         * requires initTabView to have run first, so that tabHolders is not null.
         */
        void setSelectTab(int position) {
            for (int i = 0; i < tabHolders.length; i++) {
                tabHolders[i].tvTitle.setText(tabList.get(i).second);
                tabHolders[i].setSelectTab(false);
            }
            tabHolders[position].setSelectTab(true);
        }

        public class TabHolder {
            public TextView tvTitle;
            public View rootView;

            TabHolder() {
                // Inflated without a parent; the tab strip gets this root view through
                // getCustomTabView.
                rootView = getLayoutInflater().inflate(R.layout.view_plays_tab, null);
                tvTitle = rootView.findViewById(R.id.tab_text);
            }

            void setSelectTab(boolean isSelect) {
                // A selected tab gets the filled background and white text; any other tab gets the
                // bordered background and grey text.
                tvTitle.setBackgroundResource(isSelect ? R.drawable.shape_oval_rect_conrners_25px_fc6970 : R.drawable.shape_oval_rect_conrners_25dp_ffffff_border_1px_bdbdbd);
                tvTitle.setTextColor(getResources().getColor(isSelect ? R.color.color_ffffff : R.color.color_666666));
            }
        }

    }

}
