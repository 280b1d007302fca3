/*
 * Connects a pull-to-refresh layout and an EmptyRecyclerAdapter to a list presenter. Pull,
 * load-more and the adapter's retry action become presenter refresh or loadMore calls. The
 * presenter reports back through the ListMvpView methods, which toggle the adapter's empty state,
 * end gestures, and replace or extend the adapter's rows. bindRefreshLayout must run before the
 * presenter calls any of these methods, since every one of them reads the fields it sets.
 */
package com.evneren.gugu.common.base.mvp;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import java.util.List;

@Deprecated
public abstract class ListMvpActivity<P extends ListMvpPresenter, DATA> extends MvpActivity<P>
        implements ListMvpView<DATA> {
    private ChuManRefreshLayout refreshLayout;
    private EmptyRecyclerAdapter adapter;

    /**
     * Stores both views for the callbacks below. Load-more starts disabled and stays off until the
     * presenter calls setEnableLoadMore(true).
     */
    protected void bindRefreshLayout(@NonNull ChuManRefreshLayout refreshLayout, @NonNull EmptyRecyclerAdapter adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadmore(false);
        this.refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // getPresenter() is looked up when the gesture fires, not captured at bind time.
                getPresenter().refresh();
            }
        });
        this.refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });
        // Retry from the adapter's empty view restarts from the first page through refresh, not
        // loadMore.
        this.adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh();
            }
        });
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        refreshLayout.setEnableLoadmore(enableLoadMore);
    }

    @Override
    public void setLoadingDialog(boolean visibility) {
        // Showing calls setEmpty with first code 0. Hiding cancels whatever empty state is set,
        // including one left by showRefreshNoData or showRefreshError.
        if (visibility) {
            adapter.setEmpty(0, 0, 0);
        } else {
            adapter.cancelEmpty();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setLoadingMore(boolean loading) {
        // Only false is acted on, ending the layout's load-more gesture; true does nothing here.
        if (!loading) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    public void showLoadMoreNoData() {

    }

    @Override
    public void showRefreshNoData() {
        // Uses first code 2, where loading uses 0 and errors use 1.
        adapter.setEmpty(2, 0, 0);
    }

    @Override
    public void showRefreshError(String error) {
        toast(error);
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showLoadMoreError(String error) {
        toast(error);
    }

    @Override
    public void resetData(List<DATA> dataSet) {
        // Clearing first turns a refresh result into a full replacement, whereas appendData keeps
        // the existing rows and adds after them.
        adapter.clearData();
        adapter.addDataList(dataSet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(List<DATA> dataSet) {
        adapter.addDataList(dataSet);
        adapter.notifyDataSetChanged();
    }
}
