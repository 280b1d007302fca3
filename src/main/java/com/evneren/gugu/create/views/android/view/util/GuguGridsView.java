/*
 * Abstract grid view that shows a list of items in rows of getColumns() cells and adds
 * pull-to-refresh and load-more paging on top of HeaderGridView. The first setAdapter(List) call
 * wraps the list in the inner Adapter; later calls replace its contents through addReData. The
 * load-more listener is kept in a field and attached to the adapter only once a page of at least
 * getPageNumSize() items has arrived. Refresh control goes through the parent SwipeRefreshLayout
 * captured by setRefreshListener.
 */
package com.evneren.gugu.create.views.android.view.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.inf.GuguOperationListView;
import com.evneren.gugu.create.views.android.inf.ListViewInterface;

import java.util.List;

public abstract class GuguGridsView<T> extends HeaderGridView implements ListViewInterface<T> , GuguOperationListView<T>{
	protected Adapter mAdapter = null;
	protected BucketListAdapter.LoadMoreListener mLoadMoreListener;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	public abstract int getColumns();
	
	protected boolean mIsRefresh = false;
	protected boolean mIsLoadMore = false;
	
	public GuguGridsView(Context context) {
		super(context);
	}

	public GuguGridsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(List<T> list) {
		if(mAdapter == null){
			mAdapter = new Adapter(getContext(), list, getColumns());
			setAdapter(mAdapter);
			if(list.size() >= getPageNumSize()){
				setOnLoadMoreListener(mLoadMoreListener);
			} 
		}else {
			addReData(list);
		}
	}

	@Override
	public void addData(List<T> list) {
		// Appends to the adapter's own backing list and then refreshes, so setAdapter must have
		// created the adapter first.
		mAdapter.getList().addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void addData(T entity) {
		mAdapter.add(entity);
	}

	@Override
	public void addReData(List<T> list) {
		// Clearing and notifying before the append lets the grid drop the old rows. A short page
		// does not detach a listener that is already set.
		mAdapter.getList().clear();
		mAdapter.notifyDataSetChanged();
		this.addData(list);
		if(list.size() >= getPageNumSize()){
			setOnLoadMoreListener(mLoadMoreListener);
		}
	}

	@Override
	public void remove(T entity) {
		// Removes only the first element equal to entity.
		mAdapter.getList().remove(entity);
		notifyDataSetChanged();
	}

	@Override
	public void removes(List<T> list){
		mAdapter.getList().removeAll(list);
		notifyDataSetChanged();
	}
	@Override
	public void removeAll() {
		mAdapter.getList().clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void closeRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void closeLoadMore() {
		if (mAdapter != null) {
			mAdapter.disableLoadMore();
		}
	}

	@Override
	public void openLoadMore() {
		if (mAdapter != null) {
			mAdapter.enableLoadMore();
		}
	}

	@Override
	public void disableRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void enableRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	@Override
	public void setOnLoadMoreListener(BucketListAdapter.LoadMoreListener listener) {
		// Null listeners are ignored, and subclasses can return false from isLoadMore to block
		// registration.
		if(isLoadMore() && listener != null ){
			mLoadMoreListener = listener;
			if(mAdapter != null)mAdapter.setLoadMoreListener(listener);
		}
	}

	public List<T> getList(){
		return (mAdapter != null?mAdapter.getList():null);
	}
	@Override
	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		// Only a direct SwipeRefreshLayout parent is used. With any other parent,
		// mSwipeRefreshLayout stays null and the refresh methods above do nothing.
		if (getParent() instanceof SwipeRefreshLayout) {
			mSwipeRefreshLayout = (SwipeRefreshLayout) getParent();
			mSwipeRefreshLayout.setOnRefreshListener(listener);
		}
	}
	@Override
	public void setIsLoadMore(boolean is) {
		mIsLoadMore = is;
	}

	@Override
	public boolean getIsLoadMore() {
		return mIsLoadMore;
	}

	@Override
	public void setIsRefresh(boolean is) {
		mIsRefresh = is;
	}

	@Override
	public boolean getIsRefresh() {
		return mIsRefresh;
	}

	@Override
	public int getPageNumber() {
		return 20;
	}

	@Override
	public int getSize() {
		return mAdapter == null?0:mAdapter.getList().size();
	}
	protected boolean isLoadMore(){
		return true;
	
	}
	
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	protected View getInflaterView(int resId) {
		// A null root means the layout's own layout_ attributes are not applied to the returned
		// view.
		return LayoutInflater.from(getContext()).inflate(resId, null);
	}

	public int getPageNumSize() {
		return 20;
	}
	
	/**
	 * Groups elements into buckets of getColumns() per row and passes creating and binding each
	 * cell back to the enclosing view's createView and setViewData.
	 */
	class Adapter extends BucketListAdapter<T> {

		public Adapter(Context ctx, List<T> elements, int bucketSize) {
			super(ctx, elements, bucketSize);
		}
	
		@Override
		protected View newView(int pos,T data) {
			return GuguGridsView.this.createView(pos, data);
		}
	
		@Override
		protected void bindView(View view,int pos, T data) {
			GuguGridsView.this.setViewData(view, pos, data);
		}
	
	}
}
