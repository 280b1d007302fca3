/*
 * A generic, abstract grid builds its inner Adapter on the first setAdapter(List) call. After
 * that, every list change goes through that adapter's backing list and is followed by a refresh.
 * The inner Adapter hands item creation back to this grid's createView and item binding back to
 * its setViewData, so subclasses decide how each cell looks. Pull-to-refresh works only through a
 * parent SwipeRefreshLayout, which setRefreshListener captures. Load-more works through a listener
 * that is stored only while mIsLoadMore is true. addData, addReData, remove, removes and removeAll
 * use mAdapter without a null check, so setAdapter(List) must run first.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.modules.create.views.android.HeaderGridView;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.create.views.android.inf.GuguOperationListView;
import com.evneren.gugu.modules.create.views.android.inf.ListViewInterface;

import java.util.List;

public abstract class GuguGridsView<T> extends HeaderGridView implements ListViewInterface<T>, GuguOperationListView<T> {
    /**
     * Stays null until the first setAdapter(List) call and is never replaced afterwards; getSize,
     * getList and notifyDataSetChanged treat null as an empty grid.
     */
    protected GuguGridsView<T>.Adapter mAdapter = null;
    protected boolean mIsRefresh = false;
    protected boolean mIsLoadMore = true;
    /**
     * Set only by setRefreshListener, and only when the parent is a SwipeRefreshLayout; while it
     * is null, closeRefresh, disableRefresh and enableRefresh do nothing.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;    //下拉刷新
    /**
     * The last listener that setOnLoadMoreListener accepted; it is handed to the adapter again
     * after the adapter is created and after every reload.
     */
    protected BucketListAdapter.LoadMoreListener mLoadMoreListener;

    /**
     * Read once, when the Adapter is built, so changing the value later does not reflow an
     * existing grid.
     */
    public abstract int getColumns();

    public GuguGridsView(Context context) {
        super(context);
    }

    public GuguGridsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixed page size of 20, the same value that getPageNumber returns.
     */
    public int getPageNumSize() {
        return 20;
    }

    @Override
    public int getPageNumber() {
        return 20;
    }

    /**
     * 加载新的数据
     */
    @Override
    public void setAdapter(List<T> list) {
        // The first call builds the adapter around the given list; later calls replace the
        // contents. For example, a first call with 5 items shows 5, and a second call with 3 items
        // clears those 5 and shows 3.
        if (mAdapter == null) {
            mAdapter = new Adapter(getContext(), list, getColumns());
            // The argument is an Adapter rather than a List, so this resolves to the inherited
            // grid overload and does not recurse into this method.
            this.setAdapter(mAdapter);
            // A listener stored before the adapter existed is attached now.
            setOnLoadMoreListener(mLoadMoreListener);
        } else {
            addReData(list);
        }
    }

    /**
     * 加载更多数据
     */
    @Override
    public void addData(List<T> list) {
        // Appends to the adapter's own list, so pages accumulate: 20 shown items plus a page of 20
        // gives 40.
        mAdapter.getList().addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加T
     */
    @Override
    public void addData(T t) {
        mAdapter.add(t);
    }

    /**
     * 重新加载数据
     */
    @Override
    public void addReData(List<T> list) {
        // Clearing and notifying first drops the old rows; addData then appends the new list and
        // notifies again.
        mAdapter.getList().clear();
        mAdapter.notifyDataSetChanged();
        addData(list);
        // Reattaches the stored load-more listener after the reload.
        setOnLoadMoreListener(mLoadMoreListener);
    }

    /**
     * 删除元素
     */
    @Override
    public void remove(T t) {
        // Removes only the first element that equals t, following List.remove semantics.
        mAdapter.getList().remove(t);
        notifyDataSetChanged();
    }

    /**
     * 删除list中的所有元素
     */
    @Override
    public void removes(List<T> list) {
        // Removes every element equal to any element of the given list, following List.removeAll
        // semantics.
        mAdapter.getList().removeAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空所有数据
     */
    @Override
    public void removeAll() {
        mAdapter.getList().clear();
        notifyDataSetChanged();
    }

    /**
     * 通知更新集合View
     */
    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关闭刷新
     */
    @Override
    public void closeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 关闭加载更多
     */
    @Override
    public void closeLoadMore() {
        if (mAdapter != null) {
            mAdapter.disableLoadMore();
        }
    }

    /**
     * 开启加载更多
     */
    @Override
    public void openLoadMore() {
        if (mAdapter != null) {
            mAdapter.enableLoadMore();
        }
    }

    /**
     * 关闭刷新动作
     */
    @Override
    public void disableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 开启刷新动作
     */
    @Override
    public void enableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * 设置加载更多回调
     */
    @Override
    public void setOnLoadMoreListener(BucketListAdapter.LoadMoreListener loadMoreListener) {
        // A null listener, or any listener passed while mIsLoadMore is false, is ignored and
        // leaves the stored one in place.
        if (isLoadMore() && loadMoreListener != null) {
            mLoadMoreListener = loadMoreListener;
            if (mAdapter != null) {
                mAdapter.setLoadMoreListener(loadMoreListener);
            }
        }
    }

    /**
     * 是否自动加载更多
     */
    protected boolean isLoadMore() {
        return mIsLoadMore;
    }

    /**
     * 获取list数据的集合
     */
    public List<T> getList() {
        if (mAdapter != null) {
            return mAdapter.getList();
        }

        // Returns null, not an empty list, before setAdapter(List) has run.
        return null;
    }

    @Override
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        //获取参数的父对象
        if (getParent() instanceof SwipeRefreshLayout) {
            // The parent is checked at call time, so this must run after the grid has been added
            // to its SwipeRefreshLayout; otherwise nothing is stored.
            mSwipeRefreshLayout = (SwipeRefreshLayout) getParent();
            mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * 设置是否加载更多
     */
    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        // Only affects later setOnLoadMoreListener calls; it does not disable load-more on an
        // existing adapter (closeLoadMore does that).
        mIsLoadMore = isLoadMore;
    }

    @Override
    public boolean getIsLoadMore() {
        return mIsLoadMore;
    }

    /**
     * 设置是否刷新
     */
    @Override
    public void setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }

    @Override
    public int getSize() {
        if (mAdapter == null) return 0;
        return mAdapter.getList().size();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    protected View getInflaterView(int resourceId) {
        // Inflating with a null root means the root layout params in the XML are not applied.
        return LayoutInflater.from(getContext()).inflate(resourceId, null);
    }

    /**
     * 通用 Adapter
     */
    public class Adapter extends BucketListAdapter<T> {

        /**
         * The column count is passed through to BucketListAdapter along with the context and the
         * backing list.
         */
        public Adapter(Context context, List<T> _list, int Column) {
            super(context, _list, Column);
        }

        @Override
        protected View newView(int position, T val) {
            // Delegates to the enclosing grid, so each subclass defines how an item view is
            // created.
            return createView(position, val);
        }

        @Override
        protected void bindView(View view, int position, T val) {
            // Binding is likewise delegated to the enclosing grid's setViewData.
            setViewData(view, position, val);
        }
    }
}
