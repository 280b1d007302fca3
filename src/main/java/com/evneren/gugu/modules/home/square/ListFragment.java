/*
 * Shows one pull-to-refresh RecyclerView with a loading placeholder and leaves the paging work to
 * subclasses. onViewCreated finds the views and wires the placeholder's retry to
 * loadFirstPageData(true) and pull-to-refresh to a delayed loadFirstPageData(false). It then asks
 * the subclass for the layout setup and the adapter registers, hooks load-more to loadNextPageData
 * with the last loaded item, attaches the adapter and finally calls onPostCreate. Subclasses
 * switch the placeholder with the show helpers as their requests start, finish, come back empty or
 * fail.
 */
package com.evneren.gugu.modules.home.square;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;

import java.util.Arrays;
import java.util.List;

/**
 * 列表fragment基类（显示一个刷新列表的类型，定制化程度低）
 */
@Deprecated
public abstract class ListFragment extends BaseFragment {
	protected FrameLayout mRootView;
	protected RecyclerView mRecyclerView;
	protected ChuManRefreshLayout mSwipeRefreshLayout;
	protected LoadMoreRecyclerAdapter mAdapter;
	protected ComicLoadingWidget mComicLoadingWidget;

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载通用列表View
		return inflater.inflate(R.layout.fragment_base_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRootView = (FrameLayout) view.findViewById(R.id.root_view);

		// Loading占位布局
		mComicLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_view);
		// Retry passes true so the first page reloads with the animated loading state, while
		// pull-to-refresh passes false because the refresh layout already shows its own indicator.
		mComicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
			@Override
			public void onLoadingAgain(View view) {
				loadFirstPageData(true);
			}
		});
		// 下拉刷新控件
		mSwipeRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
			@Override
			public void onRefresh() {
				// 延迟500毫秒后刷新
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadFirstPageData(false);
					}
				}, 500);
			}
		});
		// 需要显示数据的Recycler
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		// 由子类自定LayoutManager和ItemDecoration
		setupRecyclerView(mRecyclerView);
		// 初始化适配器
		mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);

		// 注册数据类型绑定
		for (AbsRecyclerRegister register : setupDataRegister()) {
			mAdapter.addRegister(register);
		}
		// 设置加载下一页的监听
		mAdapter.setLoadMoreListener(new ILoadMoreListener() {
			@Override
			public void onLoadMore() {
				// lastItem stays null when the adapter has no data, so loadNextPageData must
				// accept null; with 20 items loaded it receives the item at index 19.
				List currentList = mAdapter.getData();
				Object lastItem = null;
				if (currentList != null && currentList.size() > 0) {
					lastItem = currentList.get(currentList.size() - 1);
				}
				loadNextPageData(lastItem);
			}
		});

		// 设置适配器
		mRecyclerView.setAdapter(mAdapter);

		// Runs last, after the adapter is attached, so overrides can register more types on
		// mAdapter or start the first load.
		onPostCreate(savedInstanceState);
	}
	
	/**
	 * 获取RecyclerView的实例对象
	 */
	protected RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	/**
	 * 根据子类实际情况，初始化RecyclerView的setLayoutManager及其他定制
	 */
	public abstract void setupRecyclerView(@NonNull RecyclerView recyclerView);
	/**
	 * 设定注册数据类型绑定
	 */
	public abstract @NonNull List<AbsRecyclerRegister> setupDataRegister();
	/**
	 * 加载第一页数据（刷新）
	 */
	public abstract void loadFirstPageData(final boolean isShowAnim);
	/**
	 * 加载下一页数据（加载更多）
	 */
	public abstract void loadNextPageData(@Nullable Object lastItem);

	/**
	 * onCreateView触发之后的操作（可执行对Adapter进行数据注册）
	 */
	public void onPostCreate(@Nullable Bundle savedInstanceState) {}

	/**
	 * 把一组数据绑定（AbsRecyclerBinder）转换成一组注册数据类型（AbsRecyclerRegister）
	 * @param registers AbsRecyclerBinder与实际Model的绑定
	 * @return 能被Adapter正确使用的List<AbsRecyclerRegister>类型数据
	 */
	protected List<AbsRecyclerRegister> toList(AbsRecyclerRegister... registers) {
		// Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
		// the result throws UnsupportedOperationException.
		return Arrays.asList(registers);
	}

	/**
	 * 显示加载更多错误
	 */
	protected void showLoadingMoreError(String errorMsg) {}

	/**
	 * 强制显示加载中
	 */
	protected void showForceLoading() {
		// The null check lets these helpers be called before onViewCreated has found the widget,
		// in which case they do nothing.
		if (mComicLoadingWidget != null) {
			mComicLoadingWidget.setVisibility(View.VISIBLE);
			// The first argument picks the widget state: this helper passes 0, showLoadingEmpty
			// passes 2 and showLoadingError passes 1.
			mComicLoadingWidget.setComicLoading(0, 0, 0);
		}
	}

	/**
	 * 显示加载空数据
	 */
	protected void showLoadingEmpty() {
		if (mComicLoadingWidget != null) {
			mComicLoadingWidget.setVisibility(View.VISIBLE);
			mComicLoadingWidget.setComicLoading(2, 0, 0);
		}
	}

	/**
	 * 显示加载错误
	 */
	protected void showLoadingError() {
		if (mComicLoadingWidget != null) {
			mComicLoadingWidget.setVisibility(View.VISIBLE);
			mComicLoadingWidget.setComicLoading(1, 0, 0);
		}
	}

	/**
	 * 显示加载完成
	 */
	protected void showLoadingFinish() {
		if (mComicLoadingWidget != null) {
			// GONE takes the placeholder out of layout entirely instead of only hiding it.
			mComicLoadingWidget.setVisibility(View.GONE);
		}
	}

}
