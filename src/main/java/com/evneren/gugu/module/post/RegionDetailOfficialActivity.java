/*
 * Shows an official region. Its info and banner are fetched together and combined into one
 * RegionOfficialInfo. They become header rows in a RecyclerView inside a collapsing AppBarLayout,
 * above a ViewPager of three post tabs. As the app bar collapses, the title bar and status bar
 * fade from transparent to opaque, and pull-to-refresh is allowed only while the header is fully
 * expanded. Every load path runs through onRequest: first load, retry, pull refresh and return
 * from publishing. CommitData then either builds the tabs or refreshes only the visible tab,
 * depending on whether a refresh is in progress.
 */
package com.evneren.gugu.module.post;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.domain.RegionInfoBannerVal;
import com.evneren.gugu.module.post.domain.RegionInfoVal;
import com.evneren.gugu.module.post.domain.RegionOfficialInfo;
import com.evneren.gugu.module.post.fragment.RegionDetailPostFragment;
import com.evneren.gugu.module.post.fragment.RegionDetailPostHotFragment;
import com.evneren.gugu.module.post.fragment.RegionDetailPostNewFragment;
import com.evneren.gugu.module.post.fragment.RegionDetailPostSelectedFragment;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.module.post.widget.RegionDetailBannerItem;
import com.evneren.gugu.module.post.widget.RegionDetailHeaderItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RegionDetailOfficialActivity extends BaseActivity {
    private String mRegionId;
    /**
     * Comes from the "type" extra with a default of 2, and is sent as the "type" parameter of the
     * region info request. Every open method here passes 2.
     */
    private int mType;

    private RecyclerView mRecyclerView;
    private MultipleTypeRecyclerAdapter mAdapter;

    private ComicLoadingWidget mLoadingWidget;
    private ViewPager mViewPager;
    /**
     * Stays null until the first successful load builds the tabs. CommitData and onActivityResult
     * use that null to tell whether tabs exist yet.
     */
    private List<Fragment> fragmentList;

    private ChuManRefreshLayout mSwipeRefreshLayout;
    private BackTitleBar titleBarView;

    private MPagerSlidingTabStrip mTabStrip;

    /**
     * The two open overloads differ only in taking a Context or a ContextProxy; both start the
     * screen with type 2.
     */
    public static void open(Context context, String regionId) {
        Intent intent = new Intent(context,RegionDetailOfficialActivity.class);
        intent.putExtra("region_id", regionId);
        intent.putExtra("type",2);
        context.startActivity(intent);
    }
    public static void open(ContextProxy contextProxy, String regionId) {
        Intent intent = new Intent(contextProxy.getContext(), RegionDetailOfficialActivity.class);
        intent.putExtra("region_id", regionId);
        intent.putExtra("type", 2);
        contextProxy.startActivity(intent);
    }

    public static void openForPublish(ContextProxy contextProxy, String regionId) {
        Intent intent = new Intent(contextProxy.getContext(), RegionDetailOfficialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("region_id", regionId);
        intent.putExtra("type", 2);
        // page_id selects the starting tab index in onCreateFragment. Its default when absent is
        // also 1, so this opens on the same second tab as open does.
        intent.putExtra("page_id",1);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_detial);
        mType = getIntent().getIntExtra("type", 2);
        mRegionId = getIntent().getStringExtra("region_id");
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // The pull-refresh callback waits 500 ms on a new main-thread Handler before requesting.
        mSwipeRefreshLayout.setRefreshListener(() -> new Handler().postDelayed(RegionDetailOfficialActivity.this::onRequest, 500));

        RxView.clicks(findViewById(R.id.fab))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContextProxy(), true);
                        } else {
                            // As with the normal region screen, a user who is not logged in is
                            // sent to the welcome screen rather than the publisher.
                            PublishPostActivity.openForOfficialComicPostBar(getContextProxy(), mRegionId, "gc363", "dghtft");
                        }
                    }
                });

        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(v -> finish());

        mRecyclerView = findViewById(R.id.header);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        // The header list never shrinks below a 44dp bar. On Lollipop and later it also reserves
        // the status bar height, because the status bar is overlaid at the end of onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setMinimumHeight(DisplayUtils.dp2px(44) + DisplayUtils.getStatusHeightPx());
        } else {
            mRecyclerView.setMinimumHeight(DisplayUtils.dp2px(44));
        }

        // Two item types are registered; CommitData fills the list with the region info and, only
        // when it has entries, the banner.
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        mAdapter.register(new RegionDetailHeaderItem());
        mAdapter.register(new RegionDetailBannerItem());
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        // Retry restores the same loading state used at startup and reruns the full combined
        // request.
        mLoadingWidget.setOnLoadingAgainClickListener(view -> {
            mLoadingWidget.setVisibility(View.VISIBLE);
            mLoadingWidget.setComicLoading(0, 0, 0);
            onRequest();
        });

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each of the three tabs, indexes 0 to 2, reports its own analytics event when
                // selected.
                if (position == 0) {
                    AnalyticsUtil.trackEvent("gc364");
                } else if (position == 1) {
                    AnalyticsUtil.trackEvent("gc365");
                } else if (position == 2) {
                    AnalyticsUtil.trackEvent("gc366");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabStrip = findViewById(R.id.tabStrip);
        AppBarLayout mAppBarLayout = findViewById(R.id.appbar_layout);
        // AppBarLayout reports an offset of 0 when fully expanded and negative values as it
        // collapses. Refresh is therefore enabled only at 0, so a pull cannot start while the list
        // is scrolled under the header. Overscroll stays off in both states.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            updateHeaderBars(verticalOffset);
            // 头部完全展开时才允许刷新
            if(verticalOffset >= 0) {
                mSwipeRefreshLayout.setEnableRefresh(true);
                mSwipeRefreshLayout.setEnableOverScroll(false);
            } else {
                mSwipeRefreshLayout.setEnableRefresh(false);
                mSwipeRefreshLayout.setEnableOverScroll(false);
            }
        });

        // The bars start fully transparent over the expanded header.
        updateTitleBar(0);

        StatusBarUtil.appOverlayStatusBar(this, true, false);

        onRequest();
    }

    /**
     * Setting refreshing first matters: CommitData reads isRefreshing to choose between rebuilding
     * the tabs and refreshing only the visible one.
     */
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        onRequest();
    }

    /**
     * All lengths are converted to dp. With a 200dp header, showHeight is 20, heightRange is 80
     * and recyclerHeightWithMove is 180. An offset of 70dp gives 50 past the show point, 50+80 <
     * 180, so percent = 50/(180-80) = 0.5. At 120dp the value reaches 100, 100+80 is not below
     * 180, and the bars become opaque. Up to 20dp they stay transparent. The fade therefore runs
     * continuously from 0 to 1.
     */
    private void updateHeaderBars(int verticalOffset) {
        float scale = getResources().getDisplayMetrics().density;
        // Without a header view there is no height to measure from, so the bars are shown fully
        // opaque.
        if (mRecyclerView == null) {
            updateTitleBar(1);
        } else {
            //需要出现的高度
            double showHeight = (mRecyclerView.getHeight() / scale) * 0.1;
            //渐变的高度
            double heightRange = (mRecyclerView.getHeight() / scale) * 0.4;

            //超出出现高度的移动距离
            double showMoveHeightDp = Math.abs(verticalOffset) / scale - showHeight;

            double recyclerHeightWithMove = (mRecyclerView.getHeight() / scale) - showHeight;
            if (showMoveHeightDp > 0) {
                if (showMoveHeightDp + heightRange < recyclerHeightWithMove) {
                    //处于渐变状态
                    float percent = (float) (showMoveHeightDp / (recyclerHeightWithMove - heightRange));

                    updateTitleBar(percent);
                } else {
                    //完全不透明
                    updateTitleBar(1);
                }
            } else {
                updateTitleBar(0);
            }


        }

    }

    private void updateTitleBar(float percent) {
        int alpha = (int) (percent * 255);
        // The status bar gets the same alpha as the title bar. The base color resource depends on
        // whether the API level is at least 23.
        UITools.setStatusBarColor(this, alpha, ContextCompat.getColor(this, ((Build.VERSION.SDK_INT >= 23)) ? R.color.color_ffffff : R.color.color_fc6970));
        titleBarView.setBackgroundAlpha(alpha);
        // The text fades with percent directly in 0..1, while the background uses the 0..255
        // alpha.
        titleBarView.getTitleTextView().setAlpha(percent);
    }

    private void onRequest() {
        // zip emits only once both requests have emitted and pairs their first results. If either
        // request fails, the single error handler below runs instead of CommitData.
        Observable.zip(onRequestInfo(), onRequestBanner(),
                (BiFunction<RegionInfoVal, RegionInfoBannerVal, RegionOfficialInfo>) (info, banner) -> {
                    RegionOfficialInfo r = new RegionOfficialInfo();
                    r.info = info;
                    r.banner = banner;
                    return r;
                }).compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::CommitData, throwable -> {
                    // On failure the loading widget is shown in its error state over the content,
                    // and any pull-refresh spinner is stopped.
                    throwable.printStackTrace();
                    mLoadingWidget.setVisibility(View.VISIBLE);
                    mLoadingWidget.setComicLoading(1, 0, 0);
                    mSwipeRefreshLayout.finishRefreshing();
                });
    }

    private Observable<RegionInfoVal> onRequestInfo() {
        // setMethod(0) is used for both requests; type and region_id go in the URL.
        return Request.build("?m=Api&c=Region&a=get_region_info")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("region_id", mRegionId).rx()
                .map(apiResult -> apiResult.getSuccess(RegionInfoVal.class));
    }

    private Observable<RegionInfoBannerVal> onRequestBanner() {
        return Request.build("?m=Api&c=Region&a=get_banner_list")
                .setMethod(0)
                .addUrlParams("region_id", mRegionId).rx()
                .map(apiResult -> apiResult.getSuccess(RegionInfoBannerVal.class));
    }

    /**
     * Each call creates new fragments and a new adapter, which replaces any previous tabs. The
     * three titles are paired by index with the hot, new and selected fragments.
     */
    private void onCreateFragment() {
        String[] sections = new String[]{
                "热门",
                "最新",
                "精华"
        };
        fragmentList = new ArrayList<>();
        fragmentList.add(RegionDetailPostHotFragment.newInstance(mRegionId));
        fragmentList.add(RegionDetailPostNewFragment.newInstance(mRegionId));
        fragmentList.add(RegionDetailPostSelectedFragment.newInstance(mRegionId));

        mViewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), sections, fragmentList,this));
        // The offscreen limit equals the tab count, so all three tab fragments are kept alive
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mTabStrip.setViewPager(mViewPager);
        // page_id defaults to 1, so the second tab opens first unless an intent says otherwise.
        mViewPager.setCurrentItem(getIntent().getIntExtra("page_id", 1));

    }

    /**
     * Runs on the main thread with the zipped result. A null result leaves the loading widget and
     * refresh state untouched.
     */
    private void CommitData(RegionOfficialInfo info) {
        if (info != null) {
            titleBarView.setTitle(info.info.info.title);

            // Clearing before adding keeps a refresh from duplicating header rows. The banner row
            // is added only when its list has at least one entry.
            mAdapter.getContents().clear();
            mAdapter.getContents().add(info.info);
            if (info.banner != null && info.banner.list != null && info.banner.list.size() > 0) {
                mAdapter.getContents().add(info.banner);
            }

            mAdapter.notifyDataSetChanged();
            // The tabs are built when not refreshing, which is the initial load or a retry, or when
            // they do not exist yet. Otherwise a pull refresh only reloads the visible tab.
            if (!mSwipeRefreshLayout.isRefreshing() || fragmentList == null) {
                onCreateFragment();
            } else {
                // The cast relies on every tab fragment being a RegionDetailPostFragment. Only the
                // tab currently shown reloads; the other two keep their content.
                if (fragmentList != null && fragmentList.size() > 0) {
                    ((RegionDetailPostFragment) fragmentList.get(mViewPager.getCurrentItem())).onRefresh();
                }
            }
            // The loading overlay is hidden and the spinner stopped only after the header and tabs
            // are updated.
            mLoadingWidget.setVisibility(View.GONE);
            mSwipeRefreshLayout.finishRefreshing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a publish, the pager moves to index 1, the tab built from
        // RegionDetailPostNewFragment, but only when the tabs already exist. onRefresh then
        // reloads the header. Because refreshing is now true, it refreshes that tab, or builds the
        // tabs if there are none yet.
        PublishPostActivity.handleOnResult(requestCode, resultCode, data, post -> {
            if (fragmentList != null && mViewPager != null && mViewPager.getAdapter() != null) {
                mViewPager.setCurrentItem(1);
            }
            onRefresh();
        });
    }
}
