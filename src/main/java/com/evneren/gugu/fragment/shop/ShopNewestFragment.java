/*
 * Shows the "latest" shop item list with swipe-to-refresh and ten-item paging through
 * ShopItemsApi, reusing the hot-list layout and ShopHotListViewAdapter. The view is inflated once;
 * initView finds the views, initApi creates the API with this fragment as callback, setView builds
 * the adapter with automatic change notification off, and lazyLoad fetches when the fragment is
 * prepared and visible. Each visible load also sends broadcast code 5 and starts analytics for
 * this page. initData disables refresh and load-more before each first-page request. Responses
 * turn refresh back on and turn load-more on only for full pages of 10, and both error callbacks
 * leave load-more off.
 */
package com.evneren.gugu.fragment.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.shop.ShopHotListViewAdapter;
import com.evneren.gugu.adapter.shop.ShopNewestListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.ShopItemsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopNewestFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, ShopNewestListViewAdapter.IShopNewestListViewAdapter,
		BucketListAdapter.LoadMoreListener, AbsListView.OnScrollListener,
		ShopItemsApi.ShopItemsListCallBack {

	/**
	 * Set once views, API and adapter are ready; lazyLoad requires it before requesting data.
	 */
	private boolean isPrepared;

	private View mView;

	private List<shop> mShopList;

	private SwipeRefreshLayout mRefreshContainer;

	private ShopHotListViewAdapter mShopNewestListViewAdapter;

	private ListView mListView;

	private ShopItemsApi mShopItemsApi;

	public static ShopNewestFragment newInstence() {
		ShopNewestFragment shopNewestFragment = new ShopNewestFragment();
		return shopNewestFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate once and reuse the cached view, passed through removeParent, on later calls.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_shop_hot, container,
					false);
			isPrepared = true;
			initView();
			initApi();
			setView();
			// initApi and setView both precede lazyLoad because initData uses mShopItemsApi and
			// the adapter.
			lazyLoad();
		} else {
			removeParent(mView);
		}
		return mView;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Each lazyLoad that passes both checks sends broadcast code 5, resumes analytics and
		// fetches the first page again.
		if (isPrepared && isVisible) {

			/**
			 * 通过receiver发出广播
			 */
			ReceiverUtils.sendReceiver(5, null);

			UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L239);
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A267);
			CreateUtils.trace(ShopNewestFragment.this, "lazyLoad()");
			initData();
		}
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();
		UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L239);
		CreateUtils.trace(ShopNewestFragment.this, "onInVisible()");
	}

	private void initApi() {
		CreateUtils.trace(ShopNewestFragment.this, "initApi()==");
		// Results for this API come back through the ShopItemsListCallBack methods below.
		mShopItemsApi = new ShopItemsApi(getActivity(), this);
	}

	private void initView() {
		mRefreshContainer = (SwipeRefreshLayout) mView
				.findViewById(R.id.refresh_container);
		mListView = (ListView) mView.findViewById(R.id.listView);

	}

	private void setView() {
		CreateUtils.trace(ShopNewestFragment.this, "setView()==");
		mShopList = new ArrayList<shop>();
		mShopNewestListViewAdapter = new ShopHotListViewAdapter(getActivity(),
				mShopList);
		// Automatic notification starts off; only a full first page in onShopItemsListRefresh
		// turns it on. Every add path here also calls notifyDataSetChanged itself.
		mShopNewestListViewAdapter.setNotifyOnChange(false);
		mShopNewestListViewAdapter.setLoadMoreListener(this);
		mListView.setAdapter(mShopNewestListViewAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(mShopNewestListViewAdapter);
		// Swipe stays disabled until the first response arrives.
		mRefreshContainer.setEnabled(false);
		mRefreshContainer.setColorSchemeResources(R.color.primary_color);
		mRefreshContainer.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		initData();
	}

	private void initData() {
		CreateUtils.trace(ShopNewestFragment.this, "initData()==");
		// Blocking swipe and load-more while a request runs keeps at most one first-page request
		// from this fragment in flight.
		mRefreshContainer.setEnabled(false);
		mShopNewestListViewAdapter.disableLoadMore();
		// "latest" picks this list; ShopHotFragment asks for "top" from the same API.
		mShopItemsApi.initShopData("latest");
	}

	@Override
	public void onUpdateShopList(List<shop> shopList) {
		CreateUtils.trace(ShopNewestFragment.this, "onUpdateShopList");
		// Redraws from the adapter's current contents without reading shopList.
		mShopNewestListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		CreateUtils.trace(ShopNewestFragment.this, "onLoadMore()");
		// Asks the API for the next page with no type argument; the result arrives in
		// onShopItemsListLoadMore.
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
		CreateUtils.trace(ShopNewestFragment.this, "onRefresh(List<shop> list)");
		// Clearing first makes a refresh replace the list. A full page of exactly 10, for example,
		// turns load-more and automatic notification on, while 6 items leave both as initData and
		// setView left them.
		mShopNewestListViewAdapter.clear();
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		if (list.size() == 10) {
			mShopNewestListViewAdapter.enableLoadMore();
			mShopNewestListViewAdapter.setNotifyOnChange(true);
		}
		mShopNewestListViewAdapter.addAll(list);
		mShopNewestListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShopItemsListLoadMore(List<shop> list) {
		CreateUtils.trace(ShopNewestFragment.this,
				"onLoadMore(List<shop> list)");
		mRefreshContainer.setEnabled(true);
		// Appended pages follow the same rule: only a full page of 10 turns load-more back on, and
		// nothing here turns it off.
		if (list.size() == 10) {
			mShopNewestListViewAdapter.enableLoadMore();
		}
		mShopNewestListViewAdapter.addAll(list);
		mShopNewestListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShopItemsListServerError() {
		// getString requires an attached fragment, so the trace runs only while an activity exists
		// and the fragment is added.
		if (getActivity() != null && isAdded()) {
			CreateUtils.trace(ShopNewestFragment.this,
					"onShopItemsListServerError()",
					getString(R.string.common_api_failure));
		}
		// The spinner stops and swipe is re-enabled, but load-more stays off until a refresh
		// succeeds with a full page.
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		mShopNewestListViewAdapter.disableLoadMore();

	}

	@Override
	public void onShopItemsListNetworkError() {
		if (getActivity() != null && isAdded()) {
			CreateUtils.trace(ShopNewestFragment.this,
					"onShopItemsListNetworkError()",
					getString(R.string.common_network_error));
		}
		// Network errors get the same reset as server errors: swipe on, load-more off.
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		mShopNewestListViewAdapter.disableLoadMore();
	}
}
