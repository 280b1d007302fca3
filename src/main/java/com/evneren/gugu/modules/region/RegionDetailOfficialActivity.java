/*
 * Shows one official region's detail screen: a header list with the region info and an optional
 * banner, a title bar that fades in as the page scrolls, and two tabs of posts. onRequest fetches
 * the info and the banner together and hands the combined result to CommitData, which fills the
 * header and either builds the tab fragments or reloads the current tab. Pull to refresh, the
 * retry button, a successful publish and several RegionEvent types all lead back to onRequest.
 * Whether the swipe layout is refreshing at the moment the data arrives decides which of those two
 * paths CommitData takes. The activity subscribes to EventBus from creation until it is destroyed.
 */
package com.evneren.gugu.modules.region;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.home.square.LoadingFloatActionButton;
import com.evneren.gugu.modules.region.domain.RegionInfoBannerVal;
import com.evneren.gugu.modules.region.domain.RegionInfoVal;
import com.evneren.gugu.modules.region.domain.RegionOfficialInfo;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.region.fragment.RegionDetailHotPostFragment;
import com.evneren.gugu.modules.region.fragment.RegionDetailNewPostFragment;
import com.evneren.gugu.modules.region.widget.RegionDetailBannerItem;
import com.evneren.gugu.modules.region.widget.RegionDetailHeaderItem;
import com.evneren.gugu.modules.weibo.PublishPostActivity;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Both requests and both tab fragments use mType and mRegionId, which are read once from the
 * launching intent.
 */
public class RegionDetailOfficialActivity extends BaseActivity{
    private int mType;
    private String mRegionId;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private BackTitleBarView titleBarView;
    private LoadingFloatActionButton mFloatActionButton;
    private EmptyRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private ViewPager mViewPager;
    private MPagerSlidingTabStrip mTabStrip;
    /**
     * Stays null until the first successful load, so a null value means the tabs are not built
     * yet.
     */
    private List<Fragment> fragmentList;

    /**
     * Always passes type 2, the same value onCreate falls back to when the extra is missing.
     */
    public static void open(Context context, String region_id){
        Intent intent = new Intent(context, RegionDetailOfficialActivity.class);
        intent.putExtra("region_id", region_id);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the layout is set; onDestroy unregisters it, so events can arrive
        // while the activity exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_detial_legacy);
        mType = getIntent().getIntExtra("type", 2);
        mRegionId = getIntent().getStringExtra("region_id");
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread here, so onRequest runs there 500 ms
                // after the pull gesture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });
        mFloatActionButton = (LoadingFloatActionButton) findViewById(R.id.fab);
        mFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users are sent to the welcome screen instead of the publish screen
                // for this region.
                if(!Settings.isRegistered()){
                    WelcomeActivity.openWelcome(v.getContext(), true);
                }else{
                    PublishPostActivity.openForOfficialComicPostBar(v.getContext(),mRegionId);
                }
            }
        });
        titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.header);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new EmptyRecyclerAdapter();
        // Header items and banner items share one adapter; CommitData adds the info first and the
        // banner second.
        mAdapter.addRegister(new RegionDetailHeaderItem());
        final RegionDetailBannerItem bannerItem = new RegionDetailBannerItem();
        mAdapter.addRegister(bannerItem);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingWidget = ((ComicLoadingWidget) findViewById(R.id.loading_layout));
        // The loading widget covers the page until CommitData hides it or an error switches it to
        // its failure state.
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequest();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        StickyNavLayout mStickyNavLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);
        mStickyNavLayout.setmScrollerListener(new StickyNavLayout.OnScrollerListener() {
            @Override
            public void scroller(int oldX, int newY, boolean isTop) {
                updateHeaderBars(newY);
                // The banner stops on every scroll event and restarts only at the very top or when
                // the sticky layout reports it is not at its top.
                bannerItem.stopScroll();
                if(newY == 0 || !isTop){
                    bannerItem.startScroll();
                }
            }
        });
        // Starts with a fully transparent title bar and status bar, which suits the unscrolled
        // page.
        updateTitleBar(0f);
        UITools.appOverlayStatusBar(this, true, false);
        onRequest();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onResult(SelectComicPostBarEvent event){
        // Only a publish-success payload matters; any other payload is ignored.
        if(event.getData() instanceof Integer && (int)event.getData() == SelectComicPostBarEvent.TYPE_PUBLISH_SUCCESS){
            // Switches to the first tab only once the pager has an adapter, then refreshes with
            // the swipe layout marked as refreshing.
            if(fragmentList != null && mViewPager != null && mViewPager.getAdapter() != null) {
                mViewPager.setCurrentItem(0);
            }
            onRefresh();
        }
    }

    @Subscribe
    public void onResult(RegionEvent event){
        // Type 2 marks a matching post as liked: it adds one to the count of the first header item
        // with the same post_id, then stops. Types 6 and 7 always refresh, and type 3 refreshes
        // only for a post whose is_top is 1.
        if(event.type == 2){
            RegionPostVal val = (RegionPostVal) event.data;
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if(mAdapter.getData().get(i) instanceof RegionPostVal){
                    RegionPostVal postVal = (RegionPostVal) mAdapter.getData().get(i);
                    if(val.post_id.equals(postVal.post_id)){
                        postVal.like_num ++;
                        postVal.has_like = 1;
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }else if(event.type == 7){
            onRefresh();
        }else if(event.type == 6){
            onRefresh();
        }else if(event.type == 3){
            RegionPostVal val = (RegionPostVal) event.data;
            if(val.is_top == 1){
                onRefresh();
            }
        }
    }

    /**
     * Setting the refreshing flag first makes CommitData reload the current tab instead of
     * rebuilding both fragments.
     */
    private void onRefresh(){
        mSwipeRefreshLayout.setRefreshing(true);
        onRequest();
    }

    /**
     * Maps scroll offset to title bar alpha, in dp, using the header list height. Example: density
     * 2, a 400 px header gives 200 dp, so fadePixel 20, scalePixel 80, scaleMax 180. newY 200 px
     * gives now 80, and 80 + 80 < 180, so alpha is 80 / (180 - 80) = 0.8. newY 40 px gives now 0,
     * so alpha 0. At 240 px, now is 100 and 100 + 80 is not below 180, so alpha is 1.
     */
    private void updateHeaderBars(int newY) {
        float scale = getResources().getDisplayMetrics().density;
        if(mRecyclerView == null){
            updateTitleBar(1);
            return;
        }
        double fadePer = 0.1, // 渐显渐现区间
                scalePer = 0.4 // 缩放渐显区间
                ;
        double fadePixel = fadePer * (mRecyclerView.getHeight() / scale);
        double scalePixel = scalePer * (mRecyclerView.getHeight() / scale);
        double now = (Math.abs(newY) / scale) - fadePixel;
        double scaleMax = ((mRecyclerView.getHeight() / scale) - fadePixel);
        double va = 0;
        if(now > 0){
            if(now + scalePixel < scaleMax){
                va = now / (scaleMax - scalePixel);
                updateTitleBar((float) va);

            }else{
                updateTitleBar(1f);
            }
        }else{
            updateTitleBar(0f);
        }
    }

    private void updateTitleBar(float alpha) {
        // Alpha 0..1 becomes 0..255 for both backgrounds; API 23 and above use a different status
        // bar color resource than older versions.
        UITools.setStatusBarColor(this, (int) (255f * alpha), Build.VERSION.SDK_INT >= 23 ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        titleBarView.setBackgroundAlpha((int) (255f * alpha));
        titleBarView.getTitleTextView().setAlpha(alpha);

    }

    private void onRequest() {
        // zip emits only after both requests succeed; a failure in either one goes to the error
        // consumer, and the header stays as it was.
        Observable.zip(onRequestInfo(), onRequestBanner(), new BiFunction<RegionInfoVal, RegionInfoBannerVal, RegionOfficialInfo>() {
            @Override
            public RegionOfficialInfo apply(@NonNull RegionInfoVal regionInfoVal, @NonNull RegionInfoBannerVal regionInfoBannerVal) throws Exception {
                RegionOfficialInfo officialInfo = new RegionOfficialInfo();
                officialInfo.info = regionInfoVal;
                officialInfo.banner = regionInfoBannerVal;
                return officialInfo;
            }
        }).compose(RxUtil.<RegionOfficialInfo>bindToLifecycle(this))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<RegionOfficialInfo>() {
            @Override
            public void accept(RegionOfficialInfo regionInfoVal) throws Exception {
                CommitData(regionInfoVal);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                mLoadingWidget.setVisibility(View.VISIBLE);
                // Arguments differ from the startup call, so the widget switches to its retry
                // state, and the pull spinner is stopped.
                mLoadingWidget.setComicLoading(1, 0, 0);
                mSwipeRefreshLayout.finishRefreshing();
            }
        });
    }

    private Observable<RegionInfoVal> onRequestInfo() {
        // Sends both type and region_id; the banner request sends only region_id.
        return Request.build("?m=Api&c=Region&a=get_region_info").setMethod(0)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("region_id", mRegionId)
                .rx()
                .map(new Function<ApiResult, RegionInfoVal>() {
                    @Override
                    public RegionInfoVal apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoVal.class);
                    }
                });
    }

    private Observable<RegionInfoBannerVal> onRequestBanner() {
        return Request.build("?m=Api&c=Region&a=get_banner_list").setMethod(0)
                .addUrlParams("region_id", mRegionId)
                .rx()
                .map(new Function<ApiResult, RegionInfoBannerVal>() {
                    @Override
                    public RegionInfoBannerVal apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoBannerVal.class);
                    }
                });
    }

    private void onCreateFragment(){
        // The titles line up by index with the fragments added below: newest posts first, hottest
        // second.
        String[] strTitleList = new String[]{"最新", "最热"};
        fragmentList = new ArrayList<>();
        fragmentList.add(RegionDetailNewPostFragment.newInstance(mRegionId, mType));
        fragmentList.add(RegionDetailHotPostFragment.newInstance(mRegionId, mType));
        mViewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), strTitleList, fragmentList, this));
        // The limit equals the number of tabs, so both pages stay in memory while the user
        // switches between them.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * A null result changes nothing, so the loading widget and refresh spinner keep their current
     * state.
     */
    private void CommitData(RegionOfficialInfo data) {
        if (data != null) {
            titleBarView.setTitle(data.info.info.title);
            mAdapter.clearData();
            mAdapter.addData(data.info);
            // The banner row is added only when its list has at least one entry, so the header can
            // hold one or two items.
            if(data.banner != null && data.banner.list != null && data.banner.list.size() > 0){
                mAdapter.addData(data.banner);
            }
            mAdapter.notifyDataSetChanged();
            // A pull refresh only reloads the first page of the current tab. Any other load, or
            // one before the fragments exist, creates the fragments anew.
            if(!mSwipeRefreshLayout.isRefreshing() || fragmentList == null){
                onCreateFragment();
            }else{
                if(fragmentList != null && fragmentList.size() > 0){
                    ((RegionDetailNewPostFragment)fragmentList.get(mViewPager.getCurrentItem())).loadFirstPage();
                }
            }
            mLoadingWidget.setVisibility(View.GONE);
            mSwipeRefreshLayout.finishRefreshing();
        }

    }
}
