/*
 * Builds the store home page. onCreate requests the current user's home data, and the success
 * callback stores the page and fills the sections in order: left time, a row of limited goods, a
 * row of goods types, full-width recommended goods, then latest goods in pairs. Pull to refresh
 * calls refreshHomeData, and its success callback clears the parents before rebuilding. Both error
 * callbacks only log and close the pull indicator. Item sizes are computed once from the screen
 * width and reused on every rebuild.
 */
package com.evneren.gugu.activity.store;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.StoreHomeApi;
import com.evneren.gugu.model.store.Goods;
import com.evneren.gugu.model.store.GoodsType;
import com.evneren.gugu.model.store.StoreHomePage;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.store.BigGoodsItemView;
import com.evneren.gugu.widget.store.GoodsTypeItemView;
import com.evneren.gugu.widget.store.NormalGoodsView;
import com.evneren.gugu.widget.store.StoreGoldBarView;
import com.evneren.gugu.widget.store.StoreLeftTimeBarView;

public class UniverseStoreActivity extends LeiLeiBaseActivity implements StoreHomeApi.StoreHomeCallback, PullToRefreshBase.OnRefreshListener {

    private static final String TAG = "UniverseStoreActivity";
    private StoreHomeApi mStoreHomeApi;
    private StoreGoldBarView mStoreGoldBar;
    private StoreLeftTimeBarView mStoreLeftBarView;
    private LinearLayout mLimitParent;
    private LinearLayout mGoodsTypeParent;
    private LinearLayout mGoodsBigParent;
    private StoreHomePage<Goods> mPageData;
    private PullToRefreshScrollView mRefreshScrollView;

    //计算好缓存一下
    private int mNormalGoodsWidth;
    /**
     * These pixel sizes are filled once in setChildViewData and reused for every item built on
     * each load or refresh.
     */
    private int mNormalGoodsHeight;
    private int mLimitGoodsHeight;
    private int mGoodsBigHeight;
    private int mGoodsBigImageHeight;
    private int mGoodsTypeWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universe_store_home);
        mStoreHomeApi = new StoreHomeApi(this);

        initChildView();

        setChildViewData();
    }

    private void initChildView() {
        mStoreGoldBar = (StoreGoldBarView) findViewById(R.id.gold_bar);
        mStoreLeftBarView = (StoreLeftTimeBarView) findViewById(R.id.store_left_time_bar);
        mLimitParent = (LinearLayout) findViewById(R.id.limit_parent);
        mGoodsTypeParent = (LinearLayout) findViewById(R.id.goods_type_parent);
        mGoodsBigParent = (LinearLayout) findViewById(R.id.goods_big_parent);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
    }

    private void setChildViewData() {
        //设置控制状态
        mStoreGoldBar.setModeExchangeRecord();
        // This is the initial load. Its success callback does not clear the parents, unlike the
        // refresh path.
        mStoreHomeApi.getStoreHomeData(Settings.getUserId(), this);

        mRefreshScrollView.setOnRefreshListener(this);

        //计算单个商品的大小 小商品
        mNormalGoodsWidth = (ScreenUtil.getWidthPixels() - 3 * ScreenUtil.dpToPx(6)) / 2;
        // The width above leaves three 6 dp gaps across the screen. For example, at 1080 px with
        // dpToPx(6) returning 18, the width is (1080-54)/2 = 513 px. Limited items add 104 dp
        // below the square image, and normal items add 86 dp.
        mLimitGoodsHeight = mNormalGoodsWidth + ScreenUtil.dpToPx(8 * 8 + 40/*图标文字高度*/);
        mNormalGoodsHeight = mNormalGoodsWidth + ScreenUtil.dpToPx(16 + 8 * 8/*底部商品名称*/ + 6/*底部离框的高度*/);

        //大商品
        //这里图片宽高比=4:3
        mGoodsBigImageHeight = (int) ((ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(6) * 2) * 0.75f);
        // Big items: at 1080 px with 18 px margins, the image height is (1080-36)*0.75 = 783 px,
        // and 60 dp more is added below it.
        mGoodsBigHeight = mGoodsBigImageHeight + ScreenUtil.dpToPx(60);

        //商品分类
        mGoodsTypeWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(20 * 4)) / 4;

    }


    public static void open(Context cxt) {
        TPUtil.startActivity(cxt, UniverseStoreActivity.class);
    }

    @Override
    public void onStoreHomeDataGetDataSuccess(StoreHomePage pageData) {
        Log.i(TAG, "---on Get data success");
        mPageData = pageData;
        setStoreHomeData();
    }

    @Override
    public void onStoreHomeDataRefreshDataSuccess(StoreHomePage pageData) {
        Log.i(TAG, "---on refresh data success");

        closeRefresh();

        mPageData = pageData;
        // setStoreHomeData only appends, so the parents are emptied first. Latest goods also go
        // into mGoodsBigParent, so this one clear covers both of those sections.
        if (mGoodsBigParent.getChildCount() > 0) {
            mGoodsBigParent.removeAllViews();
        }

        if (mGoodsTypeParent.getChildCount() > 0) {
            mGoodsTypeParent.removeAllViews();
        }
        if (mLimitParent.getChildCount() > 0) {
            mLimitParent.removeAllViews();
        }
        setStoreHomeData();
    }

    @Override
    public void onStoreHomeDataNetWorkError() {
        Log.i(TAG, "---on NetWork Error");

        // The page already shown stays as it is; only the indicator is stopped.
        closeRefresh();

    }

    private void closeRefresh() {
        // The guard means an error on the initial load, with no pull in progress, leaves the view
        // alone.
        if (mRefreshScrollView.isRefreshing()) {
            mRefreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onStoreHomeDataServiceError() {
        Log.i(TAG, "---on Service Error");
        closeRefresh();
    }

    private void setStoreHomeData() {
        //设置商店的剩余时间
        mStoreLeftBarView.setLeftTime(mPageData.getmLeftTime());

        // This order is the order the sections fill their parents. initFront and initBottomGoods
        // both append to mGoodsBigParent, so recommended goods sit above latest goods.
        initLimitGoods();

        initGoodsType();

        initFront();

        initBottomGoods();

    }

    private void initBottomGoods() {
        //两个商品为一组
        int size = mPageData.getmLatestList().size();
        // Two goods per row: for 5 goods, lines is 3 and the rows get 2, 2 and 1. The index check
        // in the inner loop stops at the list end.
        int lines = (size / 2) + 1;
        for (int i = 0; i < lines; i++) {
            LinearLayout li = new LinearLayout(this);
            for (int j = 0; j < 2 && (i * 2 + j < mPageData.getmLatestList().size()); j++) {
                NormalGoodsView normalGoodsView = new NormalGoodsView(this);
                //图片layout
                normalGoodsView.setImageLayoutParam(mNormalGoodsWidth);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mNormalGoodsWidth, mNormalGoodsHeight);
                normalGoodsView.setLayoutParams(lp);
                lp.weight = 1;
                // Each item gets a 6 dp left margin, and the second of a pair also gets a right
                // margin, matching the three gaps subtracted for mNormalGoodsWidth. Weight 1 lets
                // the pair share the row.
                lp.leftMargin = ScreenUtil.dpToPx(6);
                lp.bottomMargin = ScreenUtil.dpToPx(6);
                if (j == 1) {
                    lp.rightMargin = ScreenUtil.dpToPx(6);
                }
                li.addView(normalGoodsView.getmLayout());
                normalGoodsView.setViewGoodsData(mPageData.getmLatestList().get(i * 2 + j));
            }
            mGoodsBigParent.addView(li);
        }
    }

    private void initFront() {
        Log.i(TAG, "---t推荐商品的数量=" + mPageData.getmRecomGoodsList().size());
        for (int i = 0; i < mPageData.getmRecomGoodsList().size(); i++) {
            BigGoodsItemView goodsBigView = new BigGoodsItemView(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mGoodsBigHeight);
            goodsBigView.setLayoutParams(lp);
            goodsBigView.setImageLayoutParam(mGoodsBigImageHeight);
            goodsBigView.setGoodsData(mPageData.getmRecomGoodsList().get(i));
            mGoodsBigParent.addView(goodsBigView.getmLayout());
        }

    }


    /**
     * Each type item is mGoodsTypeWidth wide with 10 dp margins on both sides, so four items use
     * the 80 dp that width subtracted. At 1080 px with dpToPx(80) returning 240, each item is 210
     * px.
     */
    private void initGoodsType() {
        for (int i = 0; i < mPageData.getmGoodsTypeList().size(); i++) {
            // Types whose id is 1 are left out of the row.
            if (mPageData.getmGoodsTypeList().get(i).getmId() == 1) {
                continue;
            }
            GoodsTypeItemView typeItemView = new GoodsTypeItemView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mGoodsTypeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ScreenUtil.dpToPx(10);
            lp.rightMargin = ScreenUtil.dpToPx(10);
            lp.topMargin = ScreenUtil.dpToPx(10);
            lp.bottomMargin = ScreenUtil.dpToPx(10);
            typeItemView.setLayoutParams(lp);
            typeItemView.setImageLayoutParam(mGoodsTypeWidth);
            typeItemView.setTypeData(mPageData.getmGoodsTypeList().get(i));
            mGoodsTypeParent.addView(typeItemView);
        }
    }


    private void initLimitGoods() {
        for (int i = 0; i < mPageData.getmLimitGoodsList().size(); i++) {
            NormalGoodsView normalGoodsView = new NormalGoodsView(this);
            //设置父部局
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mNormalGoodsWidth, mLimitGoodsHeight);
            lp.leftMargin = ScreenUtil.dpToPx(6);
            lp.weight = 1;
            normalGoodsView.setLayoutParams(lp);
            // Only the last limited item gets a right margin, so the row has 6 dp at both ends and
            // between items.
            if (i == mPageData.getmLimitGoodsList().size() - 1) {
                lp.rightMargin = ScreenUtil.dpToPx(6);
            }
            //图片layout
            normalGoodsView.setImageLayoutParam(mNormalGoodsWidth);
            normalGoodsView.setViewGoodsData(mPageData.getmLimitGoodsList().get(i));
            normalGoodsView.setViewGoodsData(mPageData.getmLimitGoodsList().get(i));
            mLimitParent.addView(normalGoodsView.getmLayout());
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The pull gesture asks for fresh data for the current user; this class passes itself as
        // the callback.
        mStoreHomeApi.refreshHomeData(Settings.getUserId(), this);
    }
}
