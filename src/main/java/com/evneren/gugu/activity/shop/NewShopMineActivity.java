/*
 * Lists the user's purchased shop items a page at a time, with pull-to-refresh, load-more, and a
 * search field that opens ShopMineSearchActivity. onCreate binds the views, wires the adapter and
 * listeners, and creates GetPurchaseHistoryApi with this activity as its callback. Each onResume
 * and each pull-to-refresh goes through initData, which empties the list and asks the API for the
 * first page. Results come back through onGetPurchaseHistoryRefresh for the first page and
 * onGetPurchaseHistoryLoadMore for later pages, and both append to the adapter. Pull-to-refresh
 * and load-more stay off while a first-page request runs, and its result or error callbacks turn
 * them back on.
 */
package com.evneren.gugu.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.shop.ShopMineListViewAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.GetPurchaseHistoryApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class NewShopMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BucketListAdapter.LoadMoreListener, AbsListView.OnScrollListener,
        GetPurchaseHistoryApi.IGetPurchaseHistoryApiCallback {

    private ImageView mBack;
    private ImageView mHome;
    private TextView mBarTItle;
    private SwipeRefreshLayout mRefreshContainer;
    private ListView mListView;
    private EditText mSearch;

    private List<shop> mShopList;
    private ShopMineListViewAdapter mShopMineListViewAdapter;
    private GetPurchaseHistoryApi mGetPurchaseHistoryApi;

    /**
     * 打开当前Activity
     * 
     * @param ctx
     */
    public static void open(Context ctx) {
        // Starts the screen through TPUtil; no extras are passed.
        TPUtil.startActivity(ctx, NewShopMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L240, false, false);
        // Uses the same layout as the category item list; initView hides the home button and
        // retitles the bar.
        setContentView(R.layout.fragment_shop_classify);
        initView();
        // setView needs the views bound by initView, and initApi must run before the first
        // onResume because initData calls the API.
        setView();
        initApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    // 初始化接口
    private void initApi() {
        CreateUtils.trace(NewShopMineActivity.this, "initApi()==");
        // The activity is passed both as context and as the callback that receives the four
        // onGetPurchaseHistory results.
        mGetPurchaseHistoryApi = new GetPurchaseHistoryApi(NewShopMineActivity.this, NewShopMineActivity.this);
    }

    // 初始化view
    private void initView() {
        mBack = (ImageView) findViewById(R.id.actionBar_back);
        mHome = (ImageView) findViewById(R.id.actionBar_home);
        mBarTItle = (TextView) findViewById(R.id.actionBar_title);
        mRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mListView = (ListView) findViewById(R.id.listView);
        mSearch = (EditText) findViewById(R.id.editText_comicsSearch);

        mHome.setVisibility(View.GONE);
        mBarTItle.setText("我的素材库");
    }

    // 给对应view附上数据
    private void setView() {
        CreateUtils.trace(NewShopMineActivity.this, "setView()==");
        mShopList = new ArrayList<shop>();
        mShopMineListViewAdapter = new ShopMineListViewAdapter(NewShopMineActivity.this, mShopList);
        mShopMineListViewAdapter.setLoadMoreListener(NewShopMineActivity.this);
        mListView.setAdapter(mShopMineListViewAdapter);
        mListView.setOnItemClickListener(mShopMineListViewAdapter);
        mListView.setOnScrollListener(this);

        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        mRefreshContainer.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first result or error arrives.
        mRefreshContainer.setEnabled(false);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);
    }

    // 初始化数据
    private void initData() {
        CreateUtils.trace(NewShopMineActivity.this, "initData()==");
        // Refresh and load-more are turned off before the request, so no second request can start
        // while the first page loads.
        mRefreshContainer.setEnabled(false);
        mShopMineListViewAdapter.disableLoadMore();
        // The adapter is cleared only when its list is non-null and holds items.
        if (mShopMineListViewAdapter.getList() != null && mShopMineListViewAdapter.getList().size() > 0) {
            mShopMineListViewAdapter.clear();
        }
        mGetPurchaseHistoryApi.initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionBar_back:
            onBackPressed();
            break;
        case R.id.editText_comicsSearch:
            ShopMineSearchActivity.open(NewShopMineActivity.this);
            break;

        default:
            break;
        }
    }

    @Override
    public void onLoadMore() {
        CreateUtils.trace(NewShopMineActivity.this, "onLoadMore()");
        // Called by the adapter when load-more is enabled; it asks the API for the next page,
        // which arrives in onGetPurchaseHistoryLoadMore.
        mGetPurchaseHistoryApi.loadMoreData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onGetPurchaseHistoryRefresh(List<shop> list) {
        CreateUtils.trace(NewShopMineActivity.this, "onRefresh(List<shop> list)");
        mGetPurchaseHistoryApi.clear();
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        // A page of exactly 10 items means more may exist: 10 items enable load-more, while 7
        // leave it disabled as initData set it, so the list ends there.
        if (list.size() == 10) {
            mShopMineListViewAdapter.enableLoadMore();
        }
        // Appends rather than replaces, because initData has already emptied the adapter.
        mShopMineListViewAdapter.addAll(list);
    }

    @Override
    public void onGetPurchaseHistoryLoadMore(List<shop> list) {
        CreateUtils.trace(NewShopMineActivity.this, "onLoadMore(List<shop> list)");
        mRefreshContainer.setEnabled(true);
        // Later pages follow the same 10-item rule; a shorter page does not call enableLoadMore.
        if (list.size() == 10) {
            mShopMineListViewAdapter.enableLoadMore();
        }
        mShopMineListViewAdapter.addAll(list);
   
    }

    @Override
    public void onGetPurchaseHistoryServerError() {
        // On failure the spinner stops, pull-to-refresh comes back on as the way to retry, and
        // load-more is switched off; items already shown stay.
        CreateUtils.trace(NewShopMineActivity.this, "onShopItemsListServerError()", getString(R.string.common_api_failure));
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        mShopMineListViewAdapter.disableLoadMore();
    }

    @Override
    public void onGetPurchaseHistoryNetworkError() {
        // A network error is handled the same way as a server error, with only the traced message
        // differing.
        CreateUtils.trace(NewShopMineActivity.this, "onShopItemsListNetworkError()", getString(R.string.common_network_error));
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        mShopMineListViewAdapter.disableLoadMore();
    }
}
