/*
 * Shows one user's profile with their serial groups and single comics in a pull-to-refresh list,
 * and fades in the title bar as the profile header scrolls away. Each resume or refresh resets
 * paging and asks for the user's info. Only when that info arrives is the first page of comics
 * requested, and the info becomes row zero ahead of the sectioned rows built from that response.
 * Scrolling to the end requests later pages, which are appended as plain comic rows. An optional
 * auto-follow runs once the info shows the user is not yet followed, then rebinds the header row.
 */
package com.evneren.gugu.modules.another;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.production.ProductionPublishApi;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.api.users.UserGetUserInfoApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.ComicGroup;
import com.evneren.gugu.common.model.MyComicsData;
import com.evneren.gugu.common.model.ProductionData;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.model.home.UserInfo;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.another.adapter.AnotherProductionRecyclerAdapter;
import com.evneren.gugu.modules.club.widget.RecyclerViewLoadMoreView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AnotherActivity extends BaseActivity implements ProductionPublishApi.IProductionPublishApiCallback,
        SwipeRefreshLayout.OnRefreshListener,
        PullToRefreshRecyclerView.PagingableListener,
        View.OnClickListener, UserGetUserInfoApi.iUserGetUserInfoCallback,
        AnotherProductionRecyclerAdapter.OnItemClickListener, OnLoadingAgainListener {
    //标题栏
    private View mTitleBarLayout;
    private ImageView mBackBtn;
    private TextView mTitleBarTextView;
    public boolean isShowMsg;
    /**
     * page starts at 1 and is reset by initData. pageSise (50) is both the request size and the
     * test for more pages: a response with exactly 50 comics keeps loading enabled.
     */
    private int page = 1, pageSise = 50;
    /**
     * False for a first-page load and true once onLoadMoreItems has run. onProductionPublishData
     * uses it to choose between rebuilding the list with sections and appending.
     */
    private boolean isMore;
    private PullToRefreshRecyclerView recyclerViewListView;
    private AnotherProductionRecyclerAdapter anotherProductionRecyclerAdapter;
    //作品信息
    private ProductionPublishApi productionPublishApi;
    private UserGetUserInfoApi userGetUserInfoApi;
    private UserFollowUserApi userFollowUserApi;
    /**
     * Null until the first info response. It is placed in row zero of the list, and showEmptyView
     * checks it to decide whether the loading widget appears.
     */
    private UserInfo mUseriUserInfo;
    private ComicLoadingWidget empty;
    /**
     * Total taken from the info response. The single-works section title shows this number, not
     * the size of the returned page.
     */
    private int comicCount;
    /**
     * Taken from the intent; getBundle falls back to Settings.getUserId() when the extra is
     * absent.
     */
    private String _userId;
    private String _updateFlag;
    /**
     * Built in onCreate, added in onResume and removed in onPause, so the title bar reacts to
     * scrolling only while the screen is in the foreground.
     */
    private RecyclerView.OnScrollListener onScrollListener;
    private String _imagUrl;
    /**
     * Boolean extra that enables the auto-follow in onGetUserInfData. Neither open method sets it,
     * so callers must add it to the intent themselves.
     */
    public final static String KEY_AUTO_FOLLOW = "KEY_AUTO_FOLLOW";
    private boolean mAutoFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L30;
        setContentView(R.layout.activity_new_another);
        UITools.appOverlayStatusBar(this, true, false);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A537);
        // getBundle, initView and initListener must run in this order: initListener needs
        // mBackBtn, which initView looks up.
        getBundle();
        initView();
        initListener();
        final float PULLING_SCROLL = ScreenUtil.dpToPx(275.0F);
        // Only created here; it is registered on the inner RecyclerView in onResume.
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars();
            }
        };
    }

    /**
     * Maps how far row zero (the profile header) has scrolled to a title bar opacity from 0 to 1.
     * If row zero is no longer laid out, the bar is fully opaque. Heights are converted to dp. The
     * first 10% of header scroll leaves the bar transparent, and opacity is full once only 40% of
     * the rest remains visible.
     */
    private void updateHeaderBars() {
        float density = getResources().getDisplayMetrics().density;

        View view = recyclerViewListView.getLayoutManager().findViewByPosition(0);
        if (view == null) {
            updateTitleBar(1);
        } else {
            // 头部的高度
            double headHeight = view.getHeight() / density;
            // Header 高度的 10%，这部分不参与计算
            double tenPercent = headHeight * 0.1;
            // Header 高度的 40%，用于计算淡入动画的结束位置
            double fourtyPercent = headHeight * 0.4;
            // 移动的高度
            double moveHeight = Math.abs(view.getTop()) / density - tenPercent;
            // 减去 10% 后的区域总高度
            double halfHeight = view.getHeight() / density - tenPercent;
            if (moveHeight > 0) {

                // Example, header 300dp: tenPercent 30, fourtyPercent 120, halfHeight 270. At top
                // -150dp, moveHeight is 120; 120+120=240 < 270, so progress = 120/(270-120) = 0.8.
                // At top -180dp, moveHeight is 150; 150+120 is not below 270, so the result is 1.
                if (moveHeight + fourtyPercent < halfHeight) {
                    double progress = moveHeight / (halfHeight - fourtyPercent);
                    updateTitleBar((float) progress);
                } else {
                    updateTitleBar(1);
                }
            } else {
                // Header still within its first 10% of scroll (for example top -20dp gives
                // moveHeight -10), so the bar stays transparent.
                updateTitleBar(0);
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the foreground. This resets page to 1, so the next comics
        // response clears any appended pages.
        super.onResume();
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A564);
        initData();
        recyclerViewListView.getRecyclerView().addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        recyclerViewListView.getRecyclerView().removeOnScrollListener(onScrollListener);
    }

    /**
     * The author id is turned into a string, and the screen is started through TPUtil without the
     * clear-top flag.
     */
    public static void open(Context cxt, comics mod, String updateFlag) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, new StringBuilder().append(mod.getAuthor_id()).toString());
        bundle.putString("updateFlag", updateFlag);
        TPUtil.startActivity(cxt, AnotherActivity.class, bundle);
    }

    public static void open(Context cxt, String userId) {
        Intent intent = new Intent(cxt, AnotherActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task comes back to the top and
        // the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, userId);
        intent.putExtras(bundle);
        cxt.startActivity(intent);
    }

    private void getBundle() {
        _userId = getIntent().getStringExtra(Constants.KEY_ANOTHERACTIVITY_USERID);
        CreateUtils.trace(this, "kelan getBundle() userId = " + _userId);
        if (_userId == null) {
            _userId = Settings.getUserId();
        }
        CreateUtils.trace(this, "kelan getBundle() userId = " + _userId);
        _updateFlag = getIntent().getStringExtra("updateFlag");
        mAutoFollow = getIntent().getBooleanExtra(KEY_AUTO_FOLLOW, false);
    }

    private void initView() {
        configListView();
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
        mTitleBarLayout = findViewById(R.id.title_bar_layout);
        mTitleBarTextView = (TextView) findViewById(R.id.title_bar_name);
        empty = (ComicLoadingWidget) findViewById(R.id.empty_view);
        empty.setOnLoadingAgainClickListener(this);
        updateTitleBar(0);
        productionPublishApi = new ProductionPublishApi(this);
        userGetUserInfoApi = new UserGetUserInfoApi(this);
    }

    /**
     * percent runs from 0 to 1 and is scaled to an alpha of 0–255. mutate() keeps the alpha change
     * from spreading to other users of the same background drawable's shared state.
     */
    private void updateTitleBar(float percent) {
        UITools.setStatusBarColor(this, (int) (255 * percent), ContextCompat.getColor(this, R.color.color_fc6970));
        mTitleBarLayout.getBackground().mutate().setAlpha((int) (255 * percent));
        ViewCompat.setAlpha(mTitleBarTextView, percent);
    }

    private void initListener() {
        mBackBtn.setOnClickListener(this);
    }

    /**
     * Pull-down triggers onRefresh and reaching the end triggers onLoadMoreItems. The adapter
     * reports taps through onGroupItem and onComicItem.
     */
    private void configListView() {
        recyclerViewListView = (PullToRefreshRecyclerView) this.findViewById(R.id.recyclerView);
        recyclerViewListView.removeHeader();
        recyclerViewListView.setSwipeEnable(true);
        recyclerViewListView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewListView.setOnRefreshListener(this);
        recyclerViewListView.setPagingableListener(this);
        recyclerViewListView.setLoadMoreCount(pageSise);
        recyclerViewListView.setColorSchemeResources(R.color.color_fc6a70);
        anotherProductionRecyclerAdapter = new AnotherProductionRecyclerAdapter(this);
        recyclerViewListView.setAdapter(anotherProductionRecyclerAdapter);
        anotherProductionRecyclerAdapter.setOnItemClickListener(this);
        RecyclerViewLoadMoreView recyclerViewLoadMoreView = new RecyclerViewLoadMoreView(this, recyclerViewListView.getRecyclerView());
        recyclerViewListView.setLoadMoreFooter(recyclerViewLoadMoreView);
    }

    /**
     * Puts the screen back into its first-page state. The comics request is not made here; it is
     * chained from onGetUserInfData once the info succeeds.
     */
    private void initData() {
        isMore = false;
        page = 1;
        showEmptyView();
        empty.setComicLoading(0, 0, 0);
        userGetUserInfoApi.getUserInfo(_userId, this);
    }

    @Override
    public void onBackPressed() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A692);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.toolbar:
                if (!isShowMsg) {
                }
                isShowMsg = !isShowMsg;
                break;
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }


    @Override
    public void onLoadMoreItems() {
        // page is advanced before the request, and isMore makes the response be appended rather
        // than rebuilt.
        isMore = true;
        page++;
        productionPublishApi.getUserComicsData("1", page, pageSise, 0, _userId, this);
    }

    /**
     * A first-page response rebuilds everything and inserts the info row at index 0.
     * updateHeaderBars and the auto-follow notifyItemChanged(0) both rely on that row being first.
     * Later pages add plain comic rows without section titles.
     */
    @Override
    public void onProductionPublishData(MyComicsData mod) {
        recyclerViewListView.setOnRefreshComplete();

        recyclerViewListView.setBackgroundColor(getResources().getColor(R.color.white));
        empty.setVisibility(View.GONE);
        recyclerViewListView.setVisibility(View.VISIBLE);

        List<ComicGroup> groups = mod.getGroup_list();
        List<comics> comiclistList = mod.getComic_list();
        List<ProductionData> listDatas;
        if (!isMore) {
            listDatas = sortAllData(groups, comiclistList);
            CreateUtils.trace(this, "onProductionPublishData listDatas size " + listDatas.size());
            anotherProductionRecyclerAdapter.clear();
            ProductionData productionData = new ProductionData();
            productionData.userInfo = mUseriUserInfo;
            listDatas.add(0, productionData);
            anotherProductionRecyclerAdapter.addAll(listDatas);
        } else {
            listDatas = sortComicData(comiclistList);
            anotherProductionRecyclerAdapter.addAll(listDatas);
        }
        // Paging continues only on a full page. For example, 50 comics leave loading on, while 12
        // comics end it.
        if (comiclistList.size() == pageSise) {
            recyclerViewListView.onFinishLoading(true, false);
        } else {
            recyclerViewListView.onFinishLoading(false, false);
            if (isMore) {
                CreateUtils.trace(this, "onProductionPublishData() 没有更多了", "没有更多了");
            }
        }
    }

    @Override
    public void onProductionDraftBoxData(MyComicsData mod) {

    }

    @Override
    public void onProductionNetworkError() {
        loadFail();
    }

    @Override
    public void onProductionServiceError() {
        // Replaces the list with just the info row before switching to the failure state.
        List<ProductionData> listDatas = new ArrayList<>();
        anotherProductionRecyclerAdapter.clear();
        ProductionData data = new ProductionData();
        data.userInfo = mUseriUserInfo;
        listDatas.add(data);
        anotherProductionRecyclerAdapter.addAll(listDatas);
        loadFail();
    }


    /**
     * Counts arrive as strings and go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. The info is stored before the comics request so the first-page
     * response can put it in row zero.
     */
    @Override
    public void onGetUserInfData(data mod) {
        UserInfo userInfo = new UserInfo();
        userInfo.setProfile(mod.getProfile());
        userInfo.setHas_follow(Integer.parseInt(mod.getHas_follow()));
        userInfo.setComic_count(Integer.parseInt(mod.getComic_count()));
        userInfo.setFollows_count(Integer.parseInt(mod.getFollows_count()));
        userInfo.setFans_count(Integer.parseInt(mod.getFans_count()));
        mUseriUserInfo = userInfo;
        empty.setVisibility(View.GONE);
        recyclerViewListView.setVisibility(View.VISIBLE);
        comicCount = Integer.parseInt(mod.getComic_count());
        productionPublishApi.getUserComicsData("1", page, pageSise, 0, _userId, this);
        // 自动关注逻辑
        // 0=未关注 1=已关注
        if (mAutoFollow) {
            // 0 means not followed, so nothing is sent for a user who is already followed.
            // mAutoFollow is never cleared, so this check repeats on every reload.
            if (Integer.parseInt(mod.getHas_follow()) == 0) {
                // 未关注状态
                if (userFollowUserApi == null) {
                    // Created lazily on first use and reused for later reloads.
                    userFollowUserApi = new UserFollowUserApi(this);
                }
                userFollowUserApi.followOne(_userId, "0", new UserFollowUserApi.iUserFollowUserCallback() {
                    @Override
                    public void onFollowUserAlerts(Alerts alerts) {

                    }

                    @Override
                    public void onFollow() {
                        CreateUtils.trace(AnotherActivity.this, "onFollow() 已自动关注", getResources().getString(R.string.gugu_haa_follow_cancle));
                        // 先改数据状态
                        mUseriUserInfo.setHas_follow(1);
                        // 再改 UI
                        recyclerViewListView.getRecyclerView().getAdapter().notifyItemChanged(0);
                    }

                    @Override
                    public void onUnFollow() {

                    }
                });
            }
        }
    }

    @Override
    public void onGetUserInfoFailure(String msg) {
        loadFail();
    }

    @Override
    public void onGetUserInfUserData(user mod) {

    }

    @Override
    public void onGroupItem(ProductionData itemData, int position) {
        // Group ids are passed to the serial reader as strings.
        ComicSerialsActivity.read(this, String.valueOf(itemData.getGroupId()));
    }

    @Override
    public void onComicItem(ProductionData itemData, int position) {
        // Opens the comic object that sortComicData or sortAllData attached to the row.
        H5Activity.open(this, itemData.getComics());
    }

    @Override
    public void onLoadingAgain(View view) {
        initData();
    }

    private void showEmptyView() {
        // Once info has loaded, the loading widget stays invisible during reloads; it is shown
        // only before the first info arrives. The list is hidden on a grey background until data
        // comes back.
        empty.setVisibility(mUseriUserInfo != null ? View.INVISIBLE : View.VISIBLE);
        recyclerViewListView.setVisibility(View.INVISIBLE);
        recyclerViewListView.setBackgroundColor(getResources().getColor(R.color.color_f2f2f2));
    }

    private void loadFail() {
        CreateUtils.trace(this, "loadFail()");
        showEmptyView();
        empty.setComicLoading(1, 0, 0);
    }

    /**
     * Builds appended rows for pages after the first. A comic_id of 0 falls back to id.
     */
    private List<ProductionData> sortComicData(List<comics> comicsList) {
        List<ProductionData> listDatas = new ArrayList<>();
        for (comics mod : comicsList) {
            ProductionData productionData = new ProductionData();

            int id;
            if (mod.getComic_id() == 0) {
                id = mod.getId();
            } else {
                id = mod.getComic_id();
            }
            productionData.setComicId(id);
            productionData.setName(mod.getTitle());
            // Drops the first five and last three characters of the created string. A yyyy-MM-dd
            // HH:mm:ss value therefore becomes MM-dd HH:mm, unlike sortAllData, which keeps only
            // MM-dd. Shorter strings throw StringIndexOutOfBoundsException.
            productionData.setDes(mod.getCreated().substring(5, mod.getCreated().length() - 3));
            productionData.setLikes(String.valueOf(mod.getLikes()));
            productionData.setTitle_image(mod.getTitle_image());
            productionData.setComics(mod);

            listDatas.add(productionData);
        }

        return listDatas;
    }

    /**
     * Produces, in order: a serial title row with the group count, the group rows, a single-works
     * title row, and the comic rows. Title rows are marked with comicId 0 and groupId "0".
     */
    private List<ProductionData> sortAllData(List<ComicGroup> groups, List<comics> comiclistList) {
        List<ProductionData> listDatas = new ArrayList<>();
        if (groups != null) {
            if (groups.size() != 0) {
                ProductionData title = new ProductionData();
                title.setComicId(0);
                title.setGroupId("0");
                // Example: 2 groups and 3 comics give 1+2+1+3 = 7 rows, and the caller's info row
                // makes 8.
                title.setName("连载作品(" + groups.size() + ")");
                listDatas.add(title);
            }
            for (ComicGroup mod : groups) {
                ProductionData productionData = new ProductionData();
                productionData.setGroupId(mod.getId());
                productionData.setName(mod.getName());
                productionData.setCount(String.valueOf(mod.getCount()));
                productionData.setLikes(mod.getLikes());
                productionData.superbState = mod.getStatus();
                productionData.matchState = mod.getMatch_rank();
                productionData.setTitle_image(mod.getTitle_image());

                listDatas.add(productionData);
            }
        }

        if (comiclistList != null) {
            if (comiclistList.size() != 0) {
                ProductionData title = new ProductionData();
                title.setComicId(0);
                title.setGroupId("0");
                // Uses comicCount from the info response, so the title can exceed the number of
                // comics on this page.
                title.setName("单篇作品(" + comicCount + ")");
                listDatas.add(title);
            }
            for (comics mod : comiclistList) {
                ProductionData productionData = new ProductionData();

                int id;
                if (mod.getComic_id() == 0) {
                    id = mod.getId();
                } else {
                    id = mod.getComic_id();
                }
                productionData.setComicId(id);
                productionData.setName(mod.getTitle());
                // A created value shorter than 10 characters throws
                // StringIndexOutOfBoundsException here.
                productionData.setDes(mod.getCreated().substring(5, 10));
                productionData.setLikes(String.valueOf(mod.getLikes()));
                productionData.setTitle_image(mod.getTitle_image());
                productionData.setComics(mod);

                listDatas.add(productionData);
            }
        }
        // With no groups and no comics, a single row flagged isNull is returned, so the list still
        // has something to show after the info row.
        if (listDatas.size() == 0) {
            ProductionData mode = new ProductionData();
            mode.isNull = true;
            listDatas.add(mode);
        }

        return listDatas;
    }
}
