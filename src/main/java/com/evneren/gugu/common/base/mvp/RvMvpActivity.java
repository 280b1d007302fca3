/*
 * Sets up a RecyclerView list screen driven by a list presenter. bindRefreshLayout builds a
 * MultipleTypeRecyclerAdapter holding an EmptyAdapterItem plus the caller's item types, and routes
 * pull-to-refresh, load-more and each retry control to the presenter. The presenter then drives
 * the screen through ListMvpView. Loading, empty and error states go to an optional
 * ComicLoadingWidget overlay when one was bound, otherwise into the list through EmptyAdapterItem.
 * Data calls rewrite the adapter's contents. bindRefreshLayout must be called before the presenter
 * calls back, because every view method reads the fields it sets.
 */
package com.evneren.gugu.common.base.mvp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import java.util.List;

public abstract class RvMvpActivity<P extends ListMvpPresenter, DATA> extends MvpActivity<P> implements ListMvpView<DATA> {
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;
    private EmptyAdapterItem emptyAdapterItem;
    private ComicLoadingWidget loadingWidget;

    /**
     * Binds without an overlay, so loading, empty and error states are shown as rows inside the
     * list.
     */
    protected void bindRefreshLayout(@NonNull ChuManRefreshLayout refreshLayout,
                                           @NonNull RecyclerView recyclerView,
                                           @NonNull List<? extends AdapterItem> adapterItems) {
        bindRefreshLayout(refreshLayout, recyclerView, null, adapterItems);
    }

    protected void bindRefreshLayout(@NonNull ChuManRefreshLayout refreshLayout,
                                           @NonNull RecyclerView recyclerView,
                                           @Nullable ComicLoadingWidget loadingWidget,
                                           @NonNull List<? extends AdapterItem> adapterItems) {
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, adapterItems, null);
    }

    /**
     * Each call builds a new adapter and sets it on the RecyclerView in place of any earlier one,
     * so rows held by a previous adapter are not carried over.
     */
    protected void bindRefreshLayout(@NonNull ChuManRefreshLayout refreshLayout,
                                           @NonNull RecyclerView recyclerView,
                                           @Nullable ComicLoadingWidget loadingWidget,
                                           @Nullable List<? extends AdapterItem> adapterItems,
                                           @Nullable List<? extends AdapterItemGroup> adapterItemGroups) {
        this.loadingWidget = loadingWidget;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        emptyAdapterItem = new EmptyAdapterItem();
        // The EmptyAdapterItem is registered ahead of the caller's item types and groups. Null or
        // empty lists skip their loops through CollectionUtils.isEmpty.
        adapter = MultipleTypeRecyclerAdapter.create(refreshLayout.getContext())
                .register(emptyAdapterItem);
        if (!CollectionUtils.isEmpty(adapterItems)) {
            for (AdapterItem<?> adapterItem : adapterItems) {
                adapter.register(adapterItem);
            }
        }
        if (!CollectionUtils.isEmpty(adapterItemGroups)) {
            for (AdapterItemGroup<?> adapterItemGroup : adapterItemGroups) {
                adapter.register(adapterItemGroup);
            }
        }
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change. The
        // list is also made unfocusable in both modes.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setFocusableInTouchMode(false);
        this.recyclerView.setFocusable(false);
        this.recyclerView.setAdapter(adapter);

        this.refreshLayout.setEnableRefresh(true);
        // Load-more starts off and stays off until the presenter calls setEnableLoadMore(true).
        this.refreshLayout.setEnableLoadmore(false);
        // The lambdas call getPresenter() when they fire, so they use whichever presenter the
        // activity holds at that moment.
        this.refreshLayout.setRefreshListener(() -> getPresenter().refresh());
        this.refreshLayout.setLodeMoreListener(() -> getPresenter().loadMore());
        // Retry from the in-list error row and from the overlay both restart through refresh, the
        // same as a pull.
        emptyAdapterItem.onLoadingAgain(view -> getPresenter().refresh());
        if (loadingWidget != null) {
            this.loadingWidget.setOnLoadingAgainClickListener(view -> getPresenter().refresh());
        }
    }

    /**
     * Returns null until bindRefreshLayout has run.
     */
    public final MultipleTypeRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        refreshLayout.setEnableLoadmore(enableLoadMore);
    }

    @Override
    public void setLoadingDialog(boolean visibility) {
        // With an overlay, showing sets it to code 0 and makes it visible, while hiding just sets
        // it GONE. Without an overlay, the loading row is added to or removed from the adapter and
        // the whole list is rebound.
        if (visibility) {
            if (loadingWidget != null) {
                loadingWidget.setComicLoading(0, 0, 0);
                loadingWidget.setVisibility(View.VISIBLE);
            } else {
                EmptyAdapterItem.showLoading(adapter);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (loadingWidget != null) {
                loadingWidget.setVisibility(View.GONE);
            } else {
                EmptyAdapterItem.hideLoading(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setLoadingMore(boolean loading) {
        // Only false is forwarded, ending the layout's load-more gesture; true does nothing here.
        if (!loading) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    public void showLoadMoreNoData() {

    }

    @Override
    public void showRefreshNoData() {
        // Uses code 2 where loading uses 0 and errors use 1. Once visible, the overlay stays up
        // until setLoadingDialog(false) sets it GONE.
        if (loadingWidget != null) {
            loadingWidget.setComicLoading(2, 0, 0);
            loadingWidget.setVisibility(View.VISIBLE);
        } else {
            EmptyAdapterItem.showEmpty(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRefreshError(String error) {
        // The message is toasted first. MvpActivity.toast skips null or empty text, so an error
        // without text still switches the screen to the error state.
        toast(error);
        if (loadingWidget != null) {
            loadingWidget.setComicLoading(1, 0, 0);
            loadingWidget.setVisibility(View.VISIBLE);
        } else {
            EmptyAdapterItem.showError(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError(String error) {
        toast(error);
    }

    @Override
    public void resetData(List<DATA> dataSet) {
        // getContents is changed in place and then the whole list is rebound. Append likewise adds
        // at the end and rebinds every row, not only the new ones.
        adapter.getContents().clear();
        adapter.getContents().addAll(dataSet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(List<DATA> dataSet) {
        adapter.getContents().addAll(dataSet);
        adapter.notifyDataSetChanged();
    }
}
