/*
 * Shows the "top" shop item list with swipe-to-refresh and ten-item paging through ShopItemsApi.
 * The view is inflated once: initView finds the views, setView builds the adapter and listeners
 * with refresh disabled, initApi creates the API with this fragment as its callback, and lazyLoad
 * fetches when the fragment is prepared and visible. Before each first-page request, initData
 * turns off both refresh and load-more so no second request can start. Each callback turns refresh
 * back on. Load-more comes back only when a page holds exactly 10 items, and both error callbacks
 * leave it off.
 */
package com.evneren.gugu.fragment.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.shop.ShopHotListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.ShopItemsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.shop;

import java.util.ArrayList;
import java.util.List;

public class ShopHotFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, BucketListAdapter.LoadMoreListener,
		AbsListView.OnScrollListener, ShopItemsApi.ShopItemsListCallBack,
		ShopHotListViewAdapter.IShopHotListViewAdapter {

	/**
	 * Set after the views, adapter and API exist; lazyLoad waits for it before calling initData.
	 */
	private boolean isPrepared;

	private View mView;

	private List<shop> mShopList;

	private SwipeRefreshLayout mRefreshContainer;

	private ShopHotListViewAdapter mShopHotListViewAdapter;

	private ListView mListView;

	private ShopItemsApi mShopItemsApi;

	public static ShopHotFragment newInstence() {
		ShopHotFragment shopHotFragment = new ShopHotFragment();
		return shopHotFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate once; later calls return the cached view through removeParent so the loaded list
		// survives.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_shop_hot, container,
					false);
			isPrepared = true;
			initView();
			setView();
			// setView and initApi must both finish before lazyLoad, because initData touches the
			// adapter and mShopItemsApi.
			initApi();
			lazyLoad();
		} else {
			removeParent(mView);
		}
		return mView;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initApi() {
		CreateUtils.trace(ShopHotFragment.this, "initApi()==");
		// The API receives this fragment at construction, so every result comes back through the
		// ShopItemsListCallBack methods.
		mShopItemsApi = new ShopItemsApi(getActivity(), this);
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		CreateUtils.trace(ShopHotFragment.this, "lazyLoad()");
		// Analytics resume happens here on a visible load and is paired with pauseFragment in
		// onInVisible.
		if (isPrepared && isVisible) {
			UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L238);
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A266);
			initData();
		}
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();
		UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L238);
		CreateUtils.trace(ShopHotFragment.this, "onInVisible()");
	}

	private void initView() {
		CreateUtils.trace(ShopHotFragment.this, "initView()==");
		mRefreshContainer = (SwipeRefreshLayout) mView
				.findViewById(R.id.refresh_container);
		mListView = (ListView) mView.findViewById(R.id.listView);
	}

	private void setView() {
		CreateUtils.trace(ShopHotFragment.this, "setView()==");
		mShopList = new ArrayList<shop>();
		mShopHotListViewAdapter = new ShopHotListViewAdapter(getActivity(),
				mShopList);
		// Lets the adapter call onUpdateShopList when it changes the shown items.
		mShopHotListViewAdapter.setmCallBack(this);
		mShopHotListViewAdapter.setLoadMoreListener(this);
		mListView.setAdapter(mShopHotListViewAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(mShopHotListViewAdapter);
		mRefreshContainer.setOnRefreshListener(this);
		// Swipe-to-refresh stays off until the first response turns it on, so no swipe can start a
		// request before data arrives.
		mRefreshContainer.setEnabled(false);
		mRefreshContainer.setColorSchemeResources(R.color.primary_color);

	}

	/**
	 * 去调用ShopItemsApi初始化商品数据 设置SwipeRefreshLayout为不可用状态
	 */
	@Override
	public void onRefresh() {
		initData();
	}

	private void initData() {
		CreateUtils.trace(ShopHotFragment.this, "initData()==");
		// Turning refresh and load-more off while the request runs stops a swipe or reaching the
		// list end from sending a second request.
		mRefreshContainer.setEnabled(false);
		mShopHotListViewAdapter.disableLoadMore();
		// "top" picks this list; ShopNewestFragment passes "latest" through the same API.
		mShopItemsApi.initShopData("top");
	}

	@Override
	public void onLoadMore() {
		CreateUtils.trace(ShopHotFragment.this, "onLoadMore()");
		// Next page; the call takes no list type, unlike initShopData.
		mShopItemsApi.loadMoreData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onShopItemsListRefresh(List<shop> list) {
		CreateUtils.trace(ShopHotFragment.this, "onRefresh(List<shop> list)");
		// Clear first so a refresh replaces the list. A full page of exactly 10 turns load-more
		// on; for example 7 items leave it off from initData, so the list ends at those 7.
		mShopHotListViewAdapter.clear();
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		if (list.size() == 10) {
			mShopHotListViewAdapter.enableLoadMore();
		}
		mShopHotListViewAdapter.addAll(list);
		mShopHotListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShopItemsListLoadMore(List<shop> list) {
		CreateUtils.trace(ShopHotFragment.this, "onLoadMore(List<shop> list)");
		mRefreshContainer.setEnabled(true);
		// The same rule applies to appended pages: load-more is turned back on only for a full
		// page of 10, and this method never turns it off.
		if (list.size() == 10) {
			mShopHotListViewAdapter.enableLoadMore();
		}
		mShopHotListViewAdapter.addAll(list);
		mShopHotListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShopItemsListServerError() {
		Activity activity = getActivity();
		// getString needs an attached fragment, so the trace is written only while an activity is
		// present and the fragment is added.
		if (activity != null && isAdded()) {
			CreateUtils.trace(ShopHotFragment.this,
					"onShopItemsListServerError()",
					getString(R.string.common_api_failure));
		}
		// After an error the spinner stops, swipe is re-enabled and load-more is turned off, so
		// the user retries by swiping.
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		mShopHotListViewAdapter.disableLoadMore();
	}

	@Override
	public void onShopItemsListNetworkError() {
		Activity activity = getActivity();
		if (activity != null && isAdded()) {
			CreateUtils.trace(ShopHotFragment.this,
					"onShopItemsListNetworkError()",
					getString(R.string.common_network_error));
		}
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		mShopHotListViewAdapter.disableLoadMore();
	}

	@Override
	public void onUpdateShopList(List<shop> shopList) {
		CreateUtils.trace(ShopHotFragment.this, "onUpdateShopList");
		// Redraws from the adapter's current contents; the passed list is not read here.
		mShopHotListViewAdapter.notifyDataSetChanged();
	}

}
