/*
 * Base fragment for a paged, pull-to-refresh list that mixes real items with placeholder rows.
 * onViewCreated builds the refresh layout, the recycler and a DiffListAdapter, then onPostCreate
 * starts the first page. Scrolling onto the trailing load-more row calls invokeLoadNextPage and
 * then loadNextPageData. Every response rebuilds listData and hands it to DiffListAdapter.setData,
 * which diffs on a background AsyncTask. The fields currentPage, firstPageVersion, isLoadMoreDoing
 * and listData are shared by these paths, and stale responses are dropped by comparing version
 * counters.
 */
package com.evneren.gugu.common.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.JumpingLoadingView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the request, the item registers and the diff predicates. setupRecyclerView
 * must install a layout manager, because span sizing and load-more detection are wired only for
 * the layout manager types checked in onViewCreated.
 */
public abstract class RefreshListFragment extends BaseFragment {
    /**
     * Called before the adapter exists. GridLayoutManager extends LinearLayoutManager, so a grid
     * gets both the full-width span lookup and the linear load-more check.
     */
    public abstract void setupRecyclerView(RecyclerView recyclerView);

    /**
     * These registers are added after the built-in empty and load-more registers.
     */
    public abstract List<AbsRecyclerRegister> setupDataRegister();

    /**
     * One-based page number. It is reset to 1 for the first page and incremented before each
     * next-page request. If that request fails it is decremented back, so if page 3 fails, the
     * retry asks for page 3 again.
     */
    private int currentPage = 1;

    /**
     * Bumped on every first-page load. Next-page callbacks snapshot it and ignore their result if
     * a refresh started since.
     */
    private int firstPageVersion;

    /**
     * lastItemData is null for the first page; for later pages it is the last non-placeholder
     * item, found by invokeLoadNextPage. Results are observed on the main thread.
     */
    protected abstract Observable<List<Object>> createRequest(@Nullable Object lastItemData, @IntRange(from = 1) int nextPage);

    /**
     * Zero means any non-empty page is assumed to have more after it. Otherwise a load-more row is
     * appended only on an exact match: with size 20, a page of 20 adds the row, and a page of 13
     * ends paging.
     */
    protected int getPageSize() {
        return 0;
    }

    public DiffListAdapter mAdapter;
    /**
     * The fragment's working list: replaced on a first-page load, mutated in place on a next-page
     * load. setData copies it, so the adapter never holds this instance.
     */
    private List<Object> listData = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain base_root, refresh_layout and recycler_view, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_base_refresh_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout baseRoot = view.findViewById(R.id.base_root);
        configRootLayout(baseRoot);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A swipe reloads page 1 with requestWidget false, so current items stay visible until the
        // response replaces them.
        refreshLayout.setOnRefreshListener(() -> loadFirstPageData(false));
        configRefreshLayout(refreshLayout);

        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        setupRecyclerView(recycler_view);

        mAdapter = new DiffListAdapter();

        // Runs before any register is added, so registers added here precede the built-in ones.
        onAdapterCreated(mAdapter);

        mAdapter.addRegister(new EmptyItemRegister());
        mAdapter.addRegister(new LoadmoreItemRegister());

        for (AbsRecyclerRegister absRecyclerRegister : setupDataRegister()) {
            mAdapter.addRegister(absRecyclerRegister);
        }

        final RecyclerView.LayoutManager layoutManager = recycler_view.getLayoutManager();
        // Placeholder rows implementing ExpandItem take the whole row. With 3 spans, a
        // LoadmoreData row gets size 3, and out-of-range positions fall back to 1.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            final int spanCount = gridManager.getSpanCount();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemCount = mAdapter.getItemCount();
                    if (position < 0 || position >= itemCount) {
                        return 1;
                    }
                    Object dataByPosition = mAdapter.getDataByPosition(position);
                    return dataByPosition instanceof ExpandItem ? spanCount : 1;
                }
            });
        }

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skipped while the adapter list is empty or setCanLoadMore(false) was called.
                if (!mAdapter.getData().isEmpty() && canLoadMore) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        int itemCount = layoutManager.getItemCount();
                        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                        // findLastVisibleItemPosition returns -1 when nothing is visible.
                        if (itemCount < 0 || lastVisibleItemPosition < 0) {
                            return;
                        }

                        Object dataByPosition = mAdapter.getDataByPosition(lastVisibleItemPosition);

                        // The trigger needs the last visible position to be the final item and
                        // that item to be LoadmoreData. With 21 items, position 20 must be visible
                        // and hold the row. The error row is also LoadmoreData, so scrolling onto
                        // it again retries.
                        --itemCount;
                        if (lastVisibleItemPosition == itemCount && dataByPosition instanceof LoadmoreData) {
                            invokeLoadNextPage();
                        }
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        int spanCount = gridLayoutManager.getSpanCount();
                        if (spanCount < 0) {
                            return;
                        }
                        int itemCount = gridLayoutManager.getItemCount();
                        int[] lastVisibleItemPositions = gridLayoutManager.findLastVisibleItemPositions(null);

                        // only the last span is checked against the trailing load-more item
                        Object dataByPosition = mAdapter.getDataByPosition(itemCount - 1);
                        if (lastVisibleItemPositions[spanCount - 1] == itemCount - 1 && dataByPosition instanceof LoadmoreData) {
                            invokeLoadNextPage();
                        }
                    }
                }
            }
        });
        recycler_view.setAdapter(mAdapter);

        // Called once the adapter is attached; the default starts the first load with the
        // full-screen placeholder.
        onPostCreate(savedInstanceState);
    }

    /**
     * Gates both the scroll trigger and whether a first-page result gets a load-more row;
     * next-page results do not check it.
     */
    private boolean canLoadMore = true;

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Set when a next-page request starts. It is cleared only when a new load-more row is appended
     * or a request fails. After a short final page it stays set and blocks paging until a later
     * first-page load appends a row.
     */
    private boolean isLoadMoreDoing;

    private void invokeLoadNextPage() {
        if (isLoadMoreDoing) {
            return;
        }
        isLoadMoreDoing = true;
        final List<Object> data = mAdapter.getData();
        Object lastItem = null;
        // Walks back from the end, skipping the three placeholder types, to find the paging
        // cursor. [A, B, load-more] yields B, and a list of only placeholders yields null.
        if (data != null && data.size() > 0) {
            for (int i = data.size() - 1; i >= 0; i--) {
                Object item = data.get(i);
                if (item instanceof LoadmoreData) {
                    continue;
                } else if (item instanceof EmptyData) {
                    continue;
                } else if (item instanceof SingleLineItem) {
                    continue;
                }
                lastItem = item;
                break;
            }
        }
        loadNextPageData(lastItem);
    }

    /**
     * -1 is the sentinel that makes getItemId fall back to the base adapter's id.
     */
    protected long getItemDataUniqueId(Object data) {
        return -1L;
    }

    protected void onAdapterCreated(BaseRecyclerAdapter adapter) {}

    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
    }

    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
    }

    /**
     * Called after every response. It receives false only for an empty successful page; errors
     * pass true.
     */
    protected void endOfPage(boolean loadSuccess) {
    }

    private ChuSwipeRefreshLayout refreshLayout;

    /**
     * With requestWidget true (initial load or retry from the empty widget), the list is cleared
     * to an EmptyData(0) placeholder first. With false (swipe refresh), the old items remain and
     * only the spinner is stopped on completion.
     */
    protected void loadFirstPageData(boolean requestWidget) {
        if(requestWidget) {
            mAdapter.clearData();
            listData = new ArrayList<>();
            listData.add(new EmptyData(0));
            mAdapter.setData(listData);
        }
        currentPage = 1;
        // Invalidates any next-page request still in flight.
        firstPageVersion++;
        createRequest(null, currentPage)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objects -> {
                    if(!requestWidget) {
                        refreshLayout.setRefreshing(false);
                    }
                    // A successful first page replaces the whole list, and an empty result becomes
                    // a single EmptyData(2) row.
                    listData = new ArrayList<>();
                    if (!objects.isEmpty()) {
                        listData.addAll(objects);
                        if (getPageSize() == 0 || objects.size() == getPageSize()) {
                            if(canLoadMore) {
                                listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING, System.currentTimeMillis()));
                                isLoadMoreDoing = false;
                            }
                        }
                    } else {
                        listData.add(new EmptyData(2));
                    }
                    mAdapter.setData(listData);
                    endOfPage(!objects.isEmpty());
                }, throwable -> {
                    // On failure, a placeholder load shows EmptyData(1) instead, while a swipe
                    // refresh keeps the old list and only stops the spinner.
                    throwable.printStackTrace();
                    isLoadMoreDoing = false;
                    if(requestWidget) {
                        listData = new ArrayList<>();
                        listData.add(new EmptyData(1));
                        mAdapter.setData(listData);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                    endOfPage(true);
                });
    }

    public List<Object> getListData() {
        return listData;
    }

    /**
     * Counts entries that are not EmptyData, LoadmoreData or SingleLineItem.
     */
    public int getRealDataCount(){
        int count = 0;
        for (Object listDatum : listData) {
            if(!(listDatum instanceof EmptyData) && !(listDatum instanceof LoadmoreData) && !(listDatum instanceof SingleLineItem)){
                count ++;
            }
        }
        return count;
    }

    private void loadNextPageData(@Nullable Object lastItem) {
        currentPage++;
        final int requestVersion = firstPageVersion;
        createRequest(lastItem, currentPage)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objects -> {
                    // Drops a page requested before the latest first-page load, so it cannot be
                    // appended to the refreshed list.
                    if (requestVersion != firstPageVersion) {
                        return;
                    }
                    // The trailing load-more row is removed before appending, so at most one such
                    // row ends the list.
                    if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                        listData.remove(listData.size() - 1);
                    }
                    listData.addAll(objects);
                    if (!objects.isEmpty() && (getPageSize() == 0 || objects.size() == getPageSize())) {
                        // Each new row gets a fresh timestamp id, so the diff treats it as a new
                        // item rather than the old row moved.
                        listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING, System.currentTimeMillis()));
                        isLoadMoreDoing = false;
                    }
                    mAdapter.setData(listData);
                    endOfPage(!objects.isEmpty());
                }, throwable -> {
                    throwable.printStackTrace();
                    if (requestVersion != firstPageVersion) {
                        return;
                    }
                    // The error row replaces the loading row and isLoadMoreDoing is cleared, so
                    // scrolling back onto it retries the same page.
                    currentPage--;
                    isLoadMoreDoing = false;
                    if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                        listData.remove(listData.size() - 1);
                    }
                    listData.add(new LoadmoreData(LoadmoreData.STATE_ERROR, System.currentTimeMillis()));
                    mAdapter.setData(listData);
                    endOfPage(true);
                });
    }

    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        loadFirstPageData(true);
    }

    protected List<AbsRecyclerRegister> toList(AbsRecyclerRegister... items) {
        // Arrays.asList gives a fixed-size list backed by the argument array.
        return Arrays.asList(items);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears a refresh spinner that is still showing when the fragment stops.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Marker for rows that span the full grid row in the span lookup.
     */
    public interface ExpandItem {

    }

    /**
     * The id is the creation time and serves as identity in areItemsTheSame; state selects the
     * text shown by LoadmoreHolder.
     */
    private class LoadmoreData extends PlaceHolderData implements ExpandItem {
        static final int STATE_LOADING = 0;
        static final int STATE_ERROR = 1;
        final int state;
        final long id;

        LoadmoreData(int state, long id) {
            super(R.layout.item_load_more);
            this.state = state;
            this.id = id;
        }
    }

    /**
     * The state is forwarded to ComicLoadingWidget.setComicLoading. This fragment uses 0 while the
     * first page loads, 1 after it fails and 2 for an empty result.
     */
    public class EmptyData extends PlaceHolderData implements ExpandItem {
        final int state;

        EmptyData(int state) {
            super(R.layout.item_empty);
            this.state = state;
        }
    }

    /**
     * Binds the full-screen placeholder only when the item view is a ComicLoadingWidget. It makes
     * the row full-span in a staggered grid, and its retry click reloads page 1 with the
     * placeholder.
     */
    private class EmptyItemRegister extends AbsSingleRecyclerRegister<EmptyData> {

        EmptyItemRegister() {
            super(R.layout.item_empty);
        }

        @Override
        public Class<? extends EmptyData> getDataClass() {
            return EmptyData.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<EmptyData> holder, EmptyData item) {
            super.bindData(holder, item);
            if (holder.itemView instanceof ComicLoadingWidget) {
                final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (null != layoutParams && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }

                ((ComicLoadingWidget) holder.itemView).setOnLoadingAgainClickListener(view -> {
                    loadFirstPageData(true);
                });

                ((ComicLoadingWidget) holder.itemView).setComicLoading(item.state, 0, 0);
            }
        }
    }

    /**
     * Uses a custom holder so the text views are looked up once per view rather than on every
     * bind.
     */
    private class LoadmoreItemRegister extends AbsSingleRecyclerRegister<LoadmoreData> {

        LoadmoreItemRegister() {
            super(R.layout.item_load_more_view);
        }

        @Override
        public Class<? extends LoadmoreData> getDataClass() {
            return LoadmoreData.class;
        }

        @Override
        public BaseRecyclerHolder<LoadmoreData> onCreateHolder(View view, int key) {
            return new LoadmoreHolder(view, key);
        }

        private class LoadmoreHolder extends BaseRecyclerHolder<LoadmoreData> {

            private JumpingLoadingView animView;
            private TextView loadingText;

            LoadmoreHolder(View convertView, int key) {
                super(convertView, key);
                animView = convertView.findViewById(R.id.av_anim);
                loadingText = convertView.findViewById(R.id.tv_msg);
            }

            @Override
            public void setData(LoadmoreData data) {
                super.setData(data);
                final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Full span keeps the row across all columns in a staggered grid;
                // GridLayoutManager handles this through the span lookup instead.
                if (null != layoutParams && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }
                // The error state also shows a toast each time the row is bound.
                if (data.state == LoadmoreData.STATE_LOADING) {
                    loadingText.setText("加载中 (╯▽╰)");
                } else if (data.state == LoadmoreData.STATE_ERROR) {
                    loadingText.setText("加载失败...");
                    ToastUtils.show("网络繁忙，请稍后再试~");
                } else {
                    loadingText.setText("正在加载...");
                }
            }
        }
    }

    /**
     * A subclass-defined row with any layout. It is full width, skipped by the cursor search and
     * the real-item count, and always equal to another SingleLineItem in the diff.
     */
    public class SingleLineItem extends PlaceHolderData implements ExpandItem {

        public SingleLineItem(int layoutId) {
            super(layoutId);
        }
    }

    /**
     * Runs on the AsyncTask background thread for pairs that are not both the same placeholder
     * type. Either argument can be null or a placeholder paired with a real item.
     */
    @WorkerThread
    protected abstract boolean isDataItemTheSame(final Object oldItem, final Object newItem);

    /**
     * Called only for pairs that areItemsTheSame matched; it has the same background-thread and
     * argument caveats.
     */
    @WorkerThread
    protected abstract boolean isDataItemContentsTheSame(Object oldItem, Object newItem);

    /**
     * Counts setData calls in dataVersion so that a diff finishing after a newer call is
     * discarded.
     */
    public class DiffListAdapter extends BaseRecyclerAdapter {
        private int dataVersion = 0;

        protected DiffListAdapter() {}

        @Override
        public long getItemId(int position) {
            // A subclass id other than -1 takes precedence over the base adapter's id.
            Object data = mDataList.get(position);
            long itemDataUniqueId = getItemDataUniqueId(data);
            if (itemDataUniqueId != -1) {
                return itemDataUniqueId;
            }
            return super.getItemId(position);
        }

        @SuppressLint("StaticFieldLeak")
        @MainThread
        public void setData(@Nullable final List<Object> newItems) {
            // Every call, including ones that return early, invalidates any diff still computing.
            dataVersion++;
            if (!CollectionUtils.isEmpty(mDataList)) {
                // Going from items to nothing is applied at once with a range removal, without a
                // diff.
                if (CollectionUtils.isEmpty(newItems)) {
                    int oldSize = mDataList.size();
                    mDataList = new ArrayList<>();
                    notifyItemRangeRemoved(0, oldSize);
                } else {
                    // mDataList keeps the old list until the diff finishes. The new items are
                    // copied, so later in-place edits of listData by loadNextPageData cannot
                    // change the lists being diffed.
                    final int startVersion = dataVersion;
                    final List<Object> oldItems = mDataList;
                    final ArrayList<Object> newList = new ArrayList<>(newItems);
                    new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                        @Override
                        protected DiffUtil.DiffResult doInBackground(Void... voids) {
                            return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                                @Override
                                public int getOldListSize() {
                                    return oldItems.size();
                                }

                                @Override
                                public int getNewListSize() {
                                    return newList.size();
                                }

                                @Override
                                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                    Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                    Object newItem = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
                                    if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                                        return true;
                                    }
                                    if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                                        return ((LoadmoreData) oldItem).id == ((LoadmoreData) newItem).id;
                                    }
                                    if (oldItem instanceof SingleLineItem && newItem instanceof SingleLineItem) {
                                        return true;
                                    }
                                    return isDataItemTheSame(oldItem, newItem);
                                }

                                @Override
                                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                    Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                    Object newItem = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
                                    if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                                        return ((EmptyData) oldItem).state == ((EmptyData) newItem).state;
                                    }
                                    if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                                        return ((LoadmoreData) oldItem).state == ((LoadmoreData) newItem).state;
                                    }
                                    if (oldItem instanceof SingleLineItem && newItem instanceof SingleLineItem) {
                                        return true;
                                    }
                                    return isDataItemContentsTheSame(oldItem, newItem);
                                }
                            });
                        }

                        @Override
                        protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                            // If setData(A) is followed by setData(B) before A's diff ends, A's
                            // version 1 no longer matches 2 and is dropped, so B's result is the
                            // one applied.
                            if (startVersion != dataVersion) {
                                // ignore update
                                return;
                            }
                            mDataList = newList;
                            diffResult.dispatchUpdatesTo(DiffListAdapter.this);
                        }
                    }.execute();
                }
            } else {
                // From empty, empty input is a no-op, and otherwise the items are copied and shown
                // with a full refresh instead of a diff.
                if (CollectionUtils.isEmpty(newItems)) {
                    return;
                }
                mDataList = new ArrayList<>(newItems);
                notifyDataSetChanged();
            }
        }
    }
}
