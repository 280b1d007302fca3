/*
 * Shows the signed-in user's comics in a grid and fetches them page by page through
 * UserMyComicsApi. The view is inflated once and reused. On first creation, initView builds the
 * adapter, initApi creates the API, and lazyLoad asks for the first page, but only while the
 * fragment is both prepared and visible. The first-page callback replaces the adapter contents and
 * turns load-more on. Later pages are appended until an empty page turns load-more off. The
 * empty-state view is switched on first load and after the adapter reports a delete.
 */
package com.evneren.gugu.fragment.newuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.user.UserProductionAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.users.UserMyComicsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.testdropmy.event.AttachUtil;
import com.evneren.gugu.testdropmy.event.EventBus;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.widget.DataNullView;

import java.util.ArrayList;
import java.util.List;

public class UserProductionFragment extends BaseFragment
		implements UserMyComicsApi.IUserMyComicsApiCallback, BucketListAdapter.LoadMoreListener,
		UserProductionAdapter.OnProductionDeleteSuccessListener {

	private View mView;

	/**
	 * Set once the view is inflated and wired; lazyLoad checks it so no request is sent before
	 * mAdapter and myComicsApi exist.
	 */
	private boolean isPrepared;

	private GridView mGridView;

	private FrameLayout mRefreshContainer;

	private UserProductionAdapter mAdapter;

	/**
	 * List handed to the adapter at construction; after that the fragment changes contents only
	 * through mAdapter.
	 */
	private List<comics> mDatas;

	private UserMyComicsApi myComicsApi;

	private DataNullView mDataNullView;

	public static UserProductionFragment newInstence() {
		UserProductionFragment fragment = new UserProductionFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate and wire only on the first call; later calls return the same tree, passed
		// through removeParent first, so loaded data survives view re-creation.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_user_tabfragment,
					container, false);
			mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			isPrepared = true;
			// Order matters: lazyLoad reaches initData, which needs myComicsApi, and the callbacks
			// it triggers need mAdapter.
			initView();
			initApi();
			lazyLoad();

		} else {
			removeParent(mView);
		}
		return mView;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Both flags are needed: isPrepared means the views exist, and isVisible comes from
		// BaseFragment.
		if (isPrepared && isVisible) {
			CreateUtils.trace(UserProductionFragment.this, "lazyLoad()");
			initData();
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L251);
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A311);
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();
		UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L251);
	}

	private void initView() {
		mGridView = (GridView) mView.findViewById(R.id.gridview);
		mRefreshContainer = (FrameLayout) mView
				.findViewById(R.id.refresh_container);
		mDataNullView = (DataNullView) mView.findViewById(R.id.dataNullView);
		mDatas = new ArrayList<comics>();
		mAdapter = new UserProductionAdapter(getActivity(), mDatas);

		mAdapter.setOnProductionDeleteSuccessListener(this);
		mGridView.setOnItemClickListener(mAdapter);
		mGridView.setOnItemLongClickListener(mAdapter);
		// Every scroll-state change and every scroll event posts
		// AttachUtil.isAdapterViewAttach(view) to the default EventBus for its subscribers.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
			}
		});

		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter calls back into onLoadMore, which fetches the next page.
		mAdapter.setLoadMoreListener(this);
		mGridView.setAdapter(mAdapter);
	}

	private void initApi() {
		myComicsApi = new UserMyComicsApi(getActivity());
	}

	private void initData() {
		// myComicsApi is null only before initApi has run, so an early reReloadData call does
		// nothing.
		if (myComicsApi != null) {
			myComicsApi.getMyComics(this);
		}
	}

	/**
	 * Public way to re-request the first page; the result replaces the grid contents in
	 * onUserMyComicsGetDataSuccess.
	 */
	public void reReloadData() {
		CreateUtils.trace(UserProductionFragment.this, "reReloadData()");
		initData();
	}

	// 加载更多数据
	public void loadMoreData() {
		// Precondition: initApi has run; this is reached through onLoadMore from the adapter,
		// which exists only after initView.
		myComicsApi.getMyComicsMore(this);
	}

	/**
	 * 判断并赋值
	 * 
	 * @param datas
	 */
	private void setDataNullView(List<comics> datas) {
		// A null list leaves the empty view untouched, an empty list configures and shows it with
		// a button, and a non-empty list hides it.
		if (datas != null && datas.size() == 0) {
			mDataNullView.setmStrBottom(getString(R.string.gugu_datanull_bottom_text));
			mDataNullView.setmHasBtn(true);
			mDataNullView.setmActivity(getActivity());
			mDataNullView.setView();
			mDataNullView.setVisibility(View.VISIBLE);

			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A316);
		} else if (datas != null && datas.size() > 0) {
			mDataNullView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	@Override
	public void onUserMyComicsGetDataSuccess(List<comics> datas) {
		// Clear then addAll so a reload replaces rather than appends; the same list also goes to
		// UserDraftManager. Load-more is turned back on even for an empty first page.
		mAdapter.clear();
		mAdapter.addAll(datas);
		UserDraftManager.getInstance().updateUserDrafts(datas);
		mAdapter.notifyDataSetChanged();
		mAdapter.enableLoadMore();
		setDataNullView(datas);
	}

	@Override
	public void onUserMyComicsGetMoreDataSuccess(List<comics> datas) {
		// A null or empty page marks the end of the list, so load-more is turned off and the
		// adapter stops asking; otherwise the page is appended.
		if (datas == null || datas.size() == 0) {
			mAdapter.disableLoadMore();
		} else {
			mAdapter.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Failure and error callbacks change nothing, so the current list and load-more state stay as
	 * they are.
	 */
	@Override
	public void onUserMyComicsGetDataFailure() {
	}

	@Override
	public void onUserMyComicsGetDataError() {

	}

	@Override
	public void onDeleteSeccess(int listDataSize) {
		// Broadcast code 4 is sent on every delete, before the empty-view check.
		ReceiverUtils.sendReceiver(4, null);
		// listDataSize is the count the adapter reports after the delete; for example 0 shows the
		// empty view. Only visibility changes here, so the text and button set in setDataNullView
		// are not reapplied.
		if (listDataSize == 0) {
			mDataNullView.setVisibility(View.VISIBLE);
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A316);
		} else {
			mDataNullView.setVisibility(View.GONE);
		}
	}
}
