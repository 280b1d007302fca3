/*
 * Lists shop categories, with swipe-to-refresh and paged loading through ShopCategoryIndexApi, and
 * opens the shop search screen when the search field is tapped. The view is inflated and wired
 * once: initView builds the adapter and hides the action bar, initApi creates the API, and
 * initListener hooks up refresh and search. lazyLoad then sends broadcast code 5, records an event
 * and requests the first page each time the fragment is prepared and visible. Success replaces the
 * list or appends to it, and both failure callbacks only stop the refresh spinner.
 */
package com.evneren.gugu.fragment.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.ShopSearchActivity;
import com.evneren.gugu.adapter.shop.ShopCategoryAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.ShopCategoryIndexApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.shop.JMShopCategoryData;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;

public class ShopClassifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		BucketListAdapter.LoadMoreListener, ShopCategoryIndexApi.IShopCategoryIndexApiCallback,
		View.OnClickListener {

	private View mView;

	/**
	 * True once onCreateView has built the views and API; lazyLoad uses it so it never fetches
	 * before categoryIndexApi exists.
	 */
	private boolean isPrepared;

	private SwipeRefreshLayout refreshLayout;

	private ListView mListView;

	private ShopCategoryAdapter mAdapter;

	private ArrayList<JMShopCategoryData.ShopCategory> datas;

	private ShopCategoryIndexApi categoryIndexApi;

	private FrameLayout mBar;
	private EditText mSearch;

	public static ShopClassifyFragment newInstance() {
		ShopClassifyFragment fragment = new ShopClassifyFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Build once; later calls reuse the cached view after removeParent, keeping the loaded
		// categories.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_shop_classify,
					container, false);
			isPrepared = true;
			initView();
			initApi();
			// initListener needs refreshLayout and mSearch from initView, and lazyLoad needs
			// categoryIndexApi from initApi, so this order must hold.
			initListener();
			lazyLoad();
		} else {
			removeParent(mView);
		}
		return mView;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// These steps run on every lazyLoad that passes both checks, so the first page is fetched
		// again each time the fragment becomes visible.
		if (isPrepared && isVisible) {
			/**
			 * 通过receiver发出广播
			 */
			ReceiverUtils.sendReceiver(5, null);

			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A263);

			CreateUtils.trace(ShopClassifyFragment.this, "lazyLoad()");
			initData();
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L235);
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();
		UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L235);
		CreateUtils.trace(ShopClassifyFragment.this, "onInVisible() getActivity() = " + (getActivity() == null));
	}
	@Override
	public void onRefresh() {
		// A swipe reloads the first page; the spinner is cleared in onGetDataSuccess,
		// onGetDataError or onNetworkFailure.
		initData();
	}

	private void initView() {
		refreshLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.refresh_container);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mBar = (FrameLayout) mView.findViewById(R.id.base_action_bar);
		mSearch = (EditText) mView.findViewById(R.id.editText_comicsSearch);
		// The layout's own action bar is hidden in this screen.
		mBar.setVisibility(View.GONE);
		datas = new ArrayList<JMShopCategoryData.ShopCategory>();
		mAdapter = new ShopCategoryAdapter(getActivity(), datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}

	private void initApi() {
		categoryIndexApi = new ShopCategoryIndexApi(getActivity());
	}

	private void initListener() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.primary_color);
		// The search EditText acts as a button; a tap goes to onClick and opens
		// ShopSearchActivity.
		mSearch.setOnClickListener(this);
	}

	private void initData() {
		// No null check: this requires initApi to have run, which onCreateView guarantees before
		// lazyLoad.
		categoryIndexApi.getCategory(this);
	}

	@Override
	public void onNetworkFailure() {
		// Only the spinner is stopped, so the list keeps whatever it showed before the failed
		// request.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onGetDataError() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onGetDataSuccess(JMShopCategoryData data) {
		// Clear before addAll so a refresh replaces the categories instead of adding duplicates.
		mAdapter.clear();
		mAdapter.addAll(data.getData());
		mAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(false);

	}

	@Override
	public void onGetMoreDataSuccess(JMShopCategoryData data) {
		// Appends the next page as is; neither the load-more state nor the refresh spinner changes
		// here.
		mAdapter.addAll(data.getData());
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onLoadMore() {
		CreateUtils.trace(ShopClassifyFragment.this, "onLoadMore()");
		// Requests the next page with this fragment as callback; the result is expected in
		// onGetMoreDataSuccess.
		categoryIndexApi.getCategoryMore(this);
	}

	@Override
	public void onClick(View v) {
		// Only the search field registers this listener, so any other id falls to the empty
		// default.
		switch (v.getId()) {
		case R.id.editText_comicsSearch:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A335);
			TPUtil.startActivity(getActivity(), ShopSearchActivity.class);
			break;

		default:
			break;
		}
	}

}
