/*
 * Shows a paged, pull-to-refresh list in a RecyclerView backed by a MultipleTypeRecyclerAdapter;
 * subclasses supply the per-page request through createRequest, register item binders and set up
 * the layout manager. Placeholder rows are added around the fetched data: a full-width
 * empty/loading/error state and a load-more footer. Both the first-page and next-page loads
 * rebuild listData and pass it to adapterSetDataHelper, which diffs it against the adapter
 * contents on a background AsyncTask and applies the result on the main thread. firstPageVersion
 * makes in-flight next-page responses obsolete when page one is reloaded, and dataVersion drops
 * diff results that a newer call has overtaken. Scrolling the load-more footer into view requests
 * the next page, and isLoadMoreDoing keeps that to one request at a time.
 */
package com.evneren.gugu.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.JumpingLoadingView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RefreshListFragment2 extends BaseFragment {
    protected MultipleTypeRecyclerAdapter mAdapter;

    /**
     * Page number passed to createRequest; every first-page load resets it to 1 and every
     * next-page request increments it.
     */
    private int                  currentPage = 1;
    /**
     * Bumped by every first-page load; next-page callbacks capture it and ignore their result if
     * it changed, e.g. a refresh while page 3 is loading moves it from 4 to 5, so the page 3
     * response is dropped.
     */
    private int                  firstPageVersion;
    //当前版本号
    private int                      dataVersion;
    /**
     * The full row list, placeholders included, last handed to adapterSetDataHelper; next-page
     * loads append to it and first-page loads replace it.
     */
    private List<Object>             listData    = new ArrayList<>();
    private ChuSwipeRefreshLayout    refreshLayout;
    /**
     * Set when a next-page load starts and cleared only when a response adds a new footer or the
     * request fails, so after a short or empty page no further page is requested.
     */
    private boolean                  isLoadMoreDoing;
    /**
     * When false the scroll listener never requests and first-page loads add no footer; next-page
     * responses do not consult it.
     */
    private boolean                  canLoadMore = true;

    @Override public void onStart() {
        super.onStart();
        accountChangedUtil.checkUserChanged();
    }

    @Override public void onUserChanged(boolean isLogin) {
        super.onUserChanged(isLogin);
        // A user change reloads from page one with the loading placeholder, dropping the current
        // rows.
        loadFirstPageData(true);
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_refresh_list, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configRootLayout((FrameLayout) view.findViewById(R.id.base_root));
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads with isRefresh false, so the current rows stay visible until the
        // response replaces them and stops the spinner.
        refreshLayout.setOnRefreshListener(() -> loadFirstPageData(false));
        configRefreshLayout(refreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        setupRecyclerView(recyclerView);
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        onAdapterCreated(mAdapter);
        // The placeholder binders are registered here so EmptyData and LoadmoreData rows always
        // have a binder, whatever the subclass registers.
        mAdapter.register(new EmptyItemRegister());
        mAdapter.register(new LoadmoreItemRegister());
        List<AdapterItem> adapterItems = setupDataRegister();
        // Null lists and null entries returned by the subclass are skipped.
        if (adapterItems != null) {
            for (AdapterItem item : adapterItems) {
                if (item != null) {
                    mAdapter.register(item);
                }
            }
        }
        List<AdapterItemGroup> groupList = setupDataRegisterGroup();
        if (groupList != null) {
            for (AdapterItemGroup adapterItemGroup : groupList) {
                if (adapterItemGroup != null) {
                    mAdapter.register(adapterItemGroup);
                }
            }
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid any ExpandItem row (the placeholders, or subclass data implementing it) fills
        // the whole row, e.g. with 3 spans the footer returns 3 and ordinary items 1; out-of-range
        // positions get 1.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            final int spanCount = manager.getSpanCount();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    int size = mAdapter.getItemCount();
                    if (position >= 0 && position < size) {
                        Object data = mAdapter.getItemData(position);
                        if (data instanceof RefreshListFragment2.ExpandItem) {
                            return spanCount;
                        }
                    }
                    return 1;
                }
            });
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canLoadMore is read on every scroll, so setCanLoadMore takes effect at once.
                if (mAdapter.getContents().isEmpty() || !canLoadMore) {//空数据或者不允许加载更多
                    return;
                }
                // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
                if (layoutManager instanceof LinearLayoutManager) {
                    int itemCount = layoutManager.getItemCount();
                    int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    if (itemCount < 0 || firstVisiblePosition < 0) {
                        return;
                    }
                    Object lastItem = mAdapter.getItemData(firstVisiblePosition);
                    // Only fires when the last adapter position is visible and holds the footer
                    // row.
                    if (firstVisiblePosition == itemCount - 1 && lastItem instanceof LoadmoreData) {
                        invokeLoadNextPage();
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                    int spanCount = manager.getSpanCount();
                    if (spanCount < 0) {
                        return;
                    }
                    int count = manager.getItemCount();
                    // One position is returned per span; only the last span's entry is compared
                    // with the final index.
                    int[] positions = manager.findLastVisibleItemPositions(null);
                    if (positions[spanCount - 1] == count - 1 && mAdapter.getItemData(count - 1) instanceof LoadmoreData) {
                        invokeLoadNextPage();
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Runs after the adapter is attached, so the initial load can update it.
        onPostCreate(savedInstanceState);
    }

    /**
     * Hook called before any binder is registered on the new adapter.
     */
    protected void onAdapterCreated(MultipleTypeRecyclerAdapter adapter) {

    }

    /**
     * Subclasses may override to defer or change the initial load; by default it shows the loading
     * placeholder and requests page one.
     */
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        loadFirstPageData(true);
    }

    /**
     * Called by DiffUtil on the AsyncTask's background thread; besides data items it may receive a
     * placeholder paired with a data item (e.g. an old EmptyData against a new row), so
     * implementations must handle mixed types.
     */
    @WorkerThread
    protected abstract boolean isDataItemTheSame(Object oldItem, Object newItem);

    @WorkerThread
    protected abstract boolean isDataItemContentsTheSame(Object oldItem, Object newItem);

    protected long getItemDataUniqueId(Object data) {
        return -1L;
    }

    /**
     * Three cases: into an empty adapter the items are added with notifyDataSetChanged, an empty
     * input ignored; an empty input clears a non-empty adapter; otherwise the diff runs in the
     * background. Each call bumps dataVersion, so if call A starts a diff at version 4 and call B
     * moves it to 5, A's result is discarded and B's stands.
     */
    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterSetDataHelper(List<Object> newItems) {
        dataVersion++;
        if (mAdapter.getContents().isEmpty()) {
            if (CollectionUtils.isEmpty(newItems)) {
                return;
            }
            mAdapter.getContents().addAll(newItems);
            mAdapter.notifyDataSetChanged();
        } else if (CollectionUtils.isEmpty(newItems)) {
            // The size is captured before clearing so the removal range covers every old row.
            int oldSize = mAdapter.getContents().size();
            mAdapter.getContents().clear();
            mAdapter.notifyItemRangeRemoved(0, oldSize);
        } else {
            final int startVersion = dataVersion;
            final AdapterData.DataList oldItems = mAdapter.getContents();
            // Copied because callers pass listData, which later loads keep mutating.
            final List<Object> newList = new ArrayList<>(newItems);
            new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                @Override protected DiffUtil.DiffResult doInBackground(Void... voids) {
                    return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override public int getOldListSize() {
                            return oldItems.size();
                        }

                        @Override public int getNewListSize() {
                            return newList.size();
                        }

                        @Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            Object oldItem = oldItems.size() > oldItemPosition? oldItems.get(oldItemPosition): null;
                            Object newItem = newList.size() > newItemPosition? newList.get(newItemPosition): null;
                            // Any two EmptyData or SingleLineItem rows count as the same item;
                            // footers match only when their ids, the creation time in
                            // milliseconds, are equal, so a newly built footer is treated as a
                            // replacement for the old one.
                            if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                                return true;
                            } else if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                                return ((LoadmoreData) oldItem).id == ((LoadmoreData) newItem).id;
                            } else if (oldItem instanceof SingleLineItem && newItem instanceof SingleLineItem) {
                                return true;
                            } else {
                                return isDataItemTheSame(oldItem, newItem);
                            }
                        }

                        @Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            Object oldItem = oldItems.size() > oldItemPosition? oldItems.get(oldItemPosition): null;
                            Object newItem = newList.size() > newItemPosition? newList.get(newItemPosition): null;
                            if (oldItem instanceof EmptyData && newItem instanceof EmptyData) {
                                // Same empty row with a different state, e.g. loading to empty, is
                                // reported as a content change and rebound in place.
                                return ((EmptyData) oldItem).state == ((EmptyData) newItem).state;
                            } else if (oldItem instanceof LoadmoreData && newItem instanceof LoadmoreData) {
                                return ((LoadmoreData) oldItem).state == ((LoadmoreData) newItem).state;
                            } else if (oldItem instanceof SingleLineItem && newItem instanceof SingleLineItem) {
                                return true;
                            } else {
                                return isDataItemContentsTheSame(oldItem, newItem);
                            }
                        }
                    });
                }

                @Override protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                    // A newer call has already changed the data; applying this stale diff would
                    // overwrite it.
                    if (startVersion != dataVersion) {//版本号已增
                        return;
                    }
                    // The contents are swapped before dispatching so the adapter's data matches
                    // the notifications it receives.
                    mAdapter.getContents().clear();
                    mAdapter.getContents().addAll(newList);
                    diffResult.dispatchUpdatesTo(mAdapter);
                }
            }.execute();
        }
    }

    /** 配置根布局 */
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {

    }

    /** 配置刷新layout */
    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {

    }

    /**
     * 0 means no page size: any non-empty page may be followed by more. With 20, a page of 20
     * items adds the footer while 19 ends paging.
     */
    protected int getPageSize() {
        return 0;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Scans back from the end for the last row that is not a placeholder and passes it to the
     * request as the cursor, or null if there is none.
     */
    private void invokeLoadNextPage() {
        if (isLoadMoreDoing) {
            return;
        }
        isLoadMoreDoing = true;
        AdapterData.DataList dataList = mAdapter.getContents();
        Object lastDataItem = null;
        if (dataList.size() > 0) {
            for (int i = dataList.size() - 1; i >= 0; i--) {
                Object dataItem = dataList.get(i);
                if (!(dataItem instanceof LoadmoreData) && !(dataItem instanceof EmptyData) && !(dataItem instanceof SingleLineItem)) {
                    lastDataItem = dataItem;
                    break;
                }
            }
        }

        loadNextPageData(lastDataItem);
    }

    private void loadNextPageData(@Nullable Object lastItem) {
        // The page number advances before the request and is rolled back on failure.
        currentPage++;
        // Captured so the callbacks can tell whether a first-page load happened meanwhile.
        final int requestVersion = firstPageVersion;
        createRequest(lastItem, currentPage)
                .compose(this.<List<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override public void accept(List<Object> list) {
                        if (requestVersion != firstPageVersion) {
                            return;
                        }
                        // The old footer is removed before appending so the new page follows the
                        // last data row.
                        if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                            listData.remove(listData.size() - 1);
                        }
                        listData.addAll(list);
                        // Only a non-empty page of exactly getPageSize() items, or any non-empty
                        // page when it is 0, gets a footer and clears isLoadMoreDoing; e.g. with
                        // 20, a page of 12 adds no footer and paging stops.
                        if (!list.isEmpty() && (getPageSize() == 0 || list.size() == getPageSize())) {
                            listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING, System.currentTimeMillis()));
                            isLoadMoreDoing = false;
                        }
                        adapterSetDataHelper(listData);
                        // Passes true when this page returned items, false when it was empty.
                        endOfPage(!list.isEmpty());
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (requestVersion != firstPageVersion) {
                            return;
                        }
                        currentPage--;
                        isLoadMoreDoing = false;
                        if (listData.get(listData.size() - 1) instanceof LoadmoreData) {
                            listData.remove(listData.size() - 1);
                        }
                        // The error footer resets isLoadMoreDoing. Scrolling to it again requests
                        // the failed page again.
                        listData.add(new LoadmoreData(LoadmoreData.STATE_ERROR, System.currentTimeMillis()));
                        adapterSetDataHelper(listData);
                        endOfPage(true);
                    }
                });
    }

    /**
     * With isRefresh true the adapter is emptied and the loading placeholder shown at once; with
     * false the current rows stay. Either way firstPageVersion is bumped, so pending next-page
     * responses are ignored.
     */
    protected void loadFirstPageData(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing the contents directly makes adapterSetDataHelper take its empty-adapter
            // branch, which adds the single loading row with notifyDataSetChanged.
            mAdapter.getContents().clear();
            listData = new ArrayList<>();
            listData.add(new EmptyData(EmptyData.STATE_LOADING));
            adapterSetDataHelper(listData);
        }
        currentPage = 1;
        firstPageVersion++;
        createRequest(null, currentPage)
                .compose(this.<List<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) {
                        // Only a pull-to-refresh started the spinner, so only then is it stopped
                        // here.
                        if (!isRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                        listData = new ArrayList<>();
                        if (!list.isEmpty()) {
                            listData.addAll(list);
                            // Unlike next-page loads, page one adds a footer for any count at or
                            // above the page size, and only when canLoadMore is set.
                            if ((getPageSize() == 0 || list.size() >= getPageSize()) && canLoadMore) {
                                listData.add(new LoadmoreData(LoadmoreData.STATE_LOADING, System.currentTimeMillis()));
                                isLoadMoreDoing = false;
                            }
                        } else {
                            // An empty first page shows the empty-state placeholder instead of
                            // data.
                            listData.add(new EmptyData(EmptyData.STATE_EMPTY));
                        }
                        adapterSetDataHelper(listData);
                        endOfPage(!list.isEmpty());
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        isLoadMoreDoing = false;
                        // A refresh failure replaces the list with the error placeholder, whose
                        // retry calls loadFirstPageData(true); a pull-to-refresh failure keeps the
                        // current rows and only stops the spinner.
                        if (isRefresh) {
                            listData = new ArrayList<>();
                            listData.add(new EmptyData(EmptyData.STATE_ERROR));
                            adapterSetDataHelper(listData);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                        endOfPage(true);
                    }
                });
    }

    /**
     * lastItem is null for page one and the last non-placeholder row for later pages; results are
     * bound to the lifecycle and observed on the main thread.
     */
    protected abstract Observable<List<Object>> createRequest(@Nullable Object lastItem, @IntRange(from = 1) int page);
    public abstract List<AdapterItem> setupDataRegister();
    public abstract List<AdapterItemGroup> setupDataRegisterGroup();
    public abstract void setupRecyclerView(RecyclerView recyclerView);

    /**
     * Arrays.asList returns a fixed-size list backed by the array.
     */
    protected List<AdapterItem> toList(AdapterItem... items) {
        return Arrays.asList(items);
    }

    protected List<AdapterItemGroup> toGroupList(AdapterItemGroup... groups) {
        return Arrays.asList(groups);
    }

    /**
     * Hook after each load; the argument is true when the page returned items or the request
     * failed, false for an empty page.
     */
    protected void endOfPage(boolean isLoadMore) {

    }

    /**
     * Returns the live list, so changes by callers are carried into the next appended page.
     */
    public List<Object> getListData() {
        return listData;
    }

    /**
     * Counts rows that are not placeholders, e.g. [a, b, footer] gives 2.
     */
    public int getRealDataCount() {
        int result = 0;
        for (Object o : listData) {
            if (!(o instanceof EmptyData) 
                && !(o instanceof LoadmoreData)
                && !(o instanceof SingleLineItem)) {
                result++;
            }
        }
        return result;
    }

    @Override public void onStop() {
        super.onStop();
        // A pull-to-refresh response arriving later still calls setRefreshing(false) itself.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Binds the load-more footer, made full-span in a staggered grid, with text chosen by its
     * state.
     */
    private class LoadmoreItemRegister extends AdapterItem<LoadmoreData> {
        private JumpingLoadingView animView;
        private TextView loadingText;
        @Override protected int getLayoutResId(@NonNull LoadmoreData data) {
            return R.layout.item_load_more_view;
        }

        @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull LoadmoreData data, int position) {
            ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            animView = helper.getView(R.id.av_anim);
            loadingText = helper.getView(R.id.tv_msg);
            if (data.state == LoadmoreData.STATE_LOADING) {
                loadingText.setText("加载中 (╯▽╰)");
            } else if (data.state == LoadmoreData.STATE_ERROR) {
                loadingText.setText("加载失败...");
                // Shown on every bind of an error footer, so rebinding it while scrolling shows
                // the toast again.
                ToastUtils.show("网络繁忙，请稍后再试~");
            } else {
                loadingText.setText("正在加载...");
            }
        }
    }

    /**
     * Footer row; id holds the creation time and decides footer identity in the diff.
     */
    private class LoadmoreData extends PlaceHolderData implements ExpandItem {
        final int state;
        final long id;
        static final int STATE_LOADING = 0;//加载中
        static final int STATE_ERROR = 1;//加载失败

        LoadmoreData(int state, long id) {
            super(R.layout.item_load_more);
            this.state = state;
            this.id = id;
        }
    }

    /**
     * Binds the empty/loading/error row only when its root view is a ComicLoadingWidget, passing
     * the state through and wiring retry to a full reload.
     */
    private class EmptyItemRegister extends AdapterItem<EmptyData> {
        @Override protected int getLayoutResId(@NonNull EmptyData data) {
            return R.layout.item_empty;
        }

        @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull EmptyData data, int position) {
            if (helper.itemView instanceof ComicLoadingWidget) {
                ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                ComicLoadingWidget comicLoadingWidget = (ComicLoadingWidget) helper.itemView;
                comicLoadingWidget.setFocusable(false);
                comicLoadingWidget.setClickable(true);
                comicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
                    @Override public void onLoadingAgain(View v) {
                        loadFirstPageData(true);
                    }
                });
                comicLoadingWidget.setComicLoading(data.state, 0, 0);
            }
        }
    }

    /**
     * Fixed row with any layout; like the other placeholders it is skipped when counting or
     * picking the cursor, always matches another SingleLineItem in the diff, and fills a grid row.
     */
    public class SingleLineItem extends PlaceHolderData implements ExpandItem {
        public SingleLineItem(int layoutId) {
            super(layoutId);
        }
    }


    /**
     * State values are passed unchanged to ComicLoadingWidget.setComicLoading.
     */
    public class EmptyData extends PlaceHolderData implements ExpandItem{
        final int state;
        static final int STATE_LOADING = 0;//加载中
        static final int STATE_EMPTY = 2;//空数据
        static final int STATE_ERROR = 1;//加载失败

        public EmptyData(int state) {
            super(R.layout.item_empty);
            this.state = state;
        }
    }

    /**
     * Marker interface: rows implementing it take every span of a GridLayoutManager.
     */
    protected interface ExpandItem {

    }
}
