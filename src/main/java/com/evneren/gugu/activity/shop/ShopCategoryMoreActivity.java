/*
 * Shows the items of one shop category, chosen by the id and title given to open, with
 * pull-to-refresh, load-more, and the stored coin balance in the action bar. onCreate binds the
 * views, hides search and home, and creates the adapter and ShopCategoryItemsApi. Every onResume
 * and every pull-to-refresh reads the intent extras again and requests the first page. The first
 * page replaces the list and turns load-more on; later pages are appended until the API returns no
 * data or an empty item list, which turns load-more off. Failures only stop the refresh spinner.
 */
package com.evneren.gugu.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.shop.ShopMoreAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.ShopCategoryItemsApi;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.shop.JMShopCatrgoryMoreData;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryMoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
    ShopCategoryItemsApi.IShopCategoryItemsApiCallback, BucketListAdapter.LoadMoreListener {

  /**
   * Extra keys shared by open and initData; both sides read the same field, so they stay in step
   * if it changes.
   */
  public static String KEY_CATEGORY_ID = "category_id";
  public static String KEY_CATEGORY_TITLE = "category_title";

  private ListView mListView;
  private EditText mSearch;
  private ImageView mBack;
  private TextView mTitle;
  private SwipeRefreshLayout refreshLayout;
  private List<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items> mDatas;
  private ShopMoreAdapter mShopMoreAdapter;
  private ShopCategoryItemsApi mCategoryItemsApi;
  private TextView mCoins;
  private FrameLayout mFrameLayoutSearch;
  private ImageView mHome;

  /**
   * 开启activity
   * 
   * @param ctx
   */

  public static void open(Context ctx, String categoryId, String title) {
    // Builds an explicit intent that carries the category id and title as string extras; both are
    // read back on each resume.
    Intent intent = new Intent();
    intent.setClass(ctx, ShopCategoryMoreActivity.class);
    intent.putExtra(KEY_CATEGORY_ID, categoryId);
    intent.putExtra(KEY_CATEGORY_TITLE, title);
    ctx.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L236, false, false);
    // Shares its layout with NewShopMineActivity; the search frame and field are hidden below and
    // the coin label is shown instead.
    setContentView(R.layout.fragment_shop_classify);
    initView();
    initApi();
    initListener();
  }

  @Override
  protected void onResume() {
    super.onResume();

    initData();
  }

  private void initView() {

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
    mListView = (ListView) findViewById(R.id.listView);
    mSearch = (EditText) findViewById(R.id.editText_comicsSearch);
    mBack = (ImageView) findViewById(R.id.actionBar_back);
    mTitle = (TextView) findViewById(R.id.actionBar_title);

    mHome = (ImageView) findViewById(R.id.actionBar_home);
    mCoins = (TextView) findViewById(R.id.tv_coins);
    mFrameLayoutSearch = (FrameLayout) findViewById(R.id.frameLayoutSearch);
    mFrameLayoutSearch.setVisibility(View.GONE);
    mSearch.setVisibility(View.GONE);
    mHome.setVisibility(View.GONE);
    mCoins.setVisibility(View.VISIBLE);
    // The balance text comes from Settings under KEY_COINS, the key NewShopActivity writes.
    mCoins.setText(Settings.getVal(Constants.KEY_COINS));
    refreshLayout.setColorSchemeResources(R.color.primary_color);

    mDatas = new ArrayList<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items>();
    mShopMoreAdapter = new ShopMoreAdapter(ShopCategoryMoreActivity.this, mDatas);
    mShopMoreAdapter.setLoadMoreListener(this);
    mListView.setAdapter(mShopMoreAdapter);
    mListView.setOnItemClickListener(mShopMoreAdapter);
  }

  private void initApi() {
    // The activity is passed per request to getData and getMoreData, not here.
    mCategoryItemsApi = new ShopCategoryItemsApi(this);
  }

  private void initListener() {
    refreshLayout.setOnRefreshListener(this);
    mBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  public void setCoin() {
    // Re-reads the stored balance into the label; initView reads it only once, at creation.
    mCoins.setText(Settings.getVal(Constants.KEY_COINS));
  }

  private void initData() {

    // 数据的获取
    String title = getIntent().getStringExtra(KEY_CATEGORY_TITLE);
    // Title and id are read from the intent again on every call; a missing extra gives null, which
    // the TextView shows as empty text.
    mTitle.setText(title);
    String categoryId = getIntent().getStringExtra(KEY_CATEGORY_ID);
    // The activity is the callback, so results arrive in onGetDataSuccess or in one of the failure
    // methods.
    mCategoryItemsApi.getData(categoryId, this);

  }

  @Override
  public void onRefresh() {
    initData();
  }

  @Override
  public void onLoadMore() {
    // Requests the next page; its result arrives in onGetMoreDataSuccess.
    mCategoryItemsApi.getMoreData(this);

  }

  @Override
  public void onGetDataSuccess(JMShopCatrgoryMoreData data) {
    // The spinner stops first, so it also stops when the data is null and the list stays as it
    // was.
    refreshLayout.setRefreshing(false);

    if (data.getData() != null) {
      // The list is replaced rather than appended, so a pull-to-refresh does not duplicate items.
      mShopMoreAdapter.clear();

      mShopMoreAdapter.addAll(data.getData().getItems());
      mShopMoreAdapter.notifyDataSetChanged();
      // Load-more is turned on after every first page, whatever its size; only a null or empty
      // later page turns it off.
      mShopMoreAdapter.enableLoadMore();
    }

  }

  @Override
  public void onGetMoreDataSuccess(JMShopCatrgoryMoreData data) {
    JMShopCatrgoryMoreData.ShopCatrgoryMoreData moreData = data.getData();
    // A null payload and an empty item list both end paging: a page of 0 items disables load-more,
    // while 5 items are appended and load-more stays on.
    if (moreData == null) {
      mShopMoreAdapter.disableLoadMore();

    } else {
      List<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items> datas = moreData.getItems();
      if (datas != null && datas.size() > 0) {
        mShopMoreAdapter.addAll(datas);
        mShopMoreAdapter.notifyDataSetChanged();
      } else {
        mShopMoreAdapter.disableLoadMore();
      }
    }
  }

  @Override
  public void onNetworkFailure() {
    // Both failure callbacks only stop the spinner; the list and load-more state are left
    // unchanged.
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onGetDataError() {
    refreshLayout.setRefreshing(false);
  }
}
