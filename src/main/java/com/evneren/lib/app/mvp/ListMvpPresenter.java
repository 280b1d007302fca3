/*
 * Drives a paged list view. refresh loads page 1 and replaces the list, and loadMore loads the
 * next page and appends it, each through the subclass's loadData. Results are observed on the main
 * thread and bound to the view's lifecycle. The two share state: page holds the next page to
 * request, busy flags stop overlapping calls of the same kind, and a refresh counter lets loadMore
 * discard pages from a list that a later refresh replaced.
 */
package com.evneren.lib.app.mvp;

import android.support.annotation.NonNull;

import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public abstract class ListMvpPresenter<V extends ListMvpView<DATA>, DATA> extends MvpPresenter<V> {
    /**
     * Next page for loadMore. A successful refresh sets it to 2, and each accepted loadMore raises
     * it by one; it is 0 until the first refresh succeeds.
     */
    private int page;
    /**
     * Bumped when a refresh starts, so any loadMore begun before that call sees a different count
     * when it completes.
     */
    private int refreshCount = 0;

    private boolean isRefreshState = false;
    private boolean isLoadMoreState = false;

    /**
     * Whether the view shows rows. It chooses between the full loading dialog and a quiet refresh,
     * and decides whether a failed refresh keeps the old list.
     */
    private boolean isExistData = false;

    public ListMvpPresenter(@NonNull V view) {
        super(view);
    }

    public void refresh() {
        // A refresh while one is running is ignored, not queued.
        if (isRefreshState) return;
        isRefreshState = true;
        refreshCount++;
        loadData(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<DATA>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().setEnableLoadMore(false);
                        if (!isExistData) {
                            // The loading dialog shows only while the list is empty; with rows on
                            // screen only the refresh indicator shows.
                            getView().setLoadingDialog(true);
                        }
                        getView().setRefreshing(true);
                    }
                })
                .subscribe(new Consumer<List<DATA>>() {
                    @Override
                    public void accept(List<DATA> data) throws Exception {
                        isRefreshState = false;
                        if (!isExistData) {
                            getView().setLoadingDialog(false);
                        }
                        getView().setRefreshing(false);
                        // Page 1 just arrived, so the next loadMore asks for page 2.
                        page = 2;
                        if (CollectionUtils.isEmpty(data)) {
                            isExistData = false;
                            // Load more stays disabled here because the subscribe step turned it
                            // off.
                            getView().showRefreshNoData();
                        } else {
                            isExistData = true;
                            getView().setEnableLoadMore(true);
                            getView().resetData(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        isRefreshState = false;
                        if (!isExistData) {
                            getView().setLoadingDialog(false);
                        }
                        getView().setRefreshing(false);
                        // A failed refresh keeps the existing rows and turns load more back on;
                        // only an empty list shows the error.
                        if (isExistData) {
                            getView().setEnableLoadMore(true);
                        } else {
                            getView().showRefreshError(ExceptionUtils.getDescription(throwable));
                        }
                    }
                });
    }

    public void loadMore() {
        if (isLoadMoreState) return;
        isLoadMoreState = true;
        // Example: refresh sets page to 2, and loadMore starts with count 1. A refresh started
        // before that page arrives makes the count 2, so the page is dropped and page stays 2.
        final int startRefreshCount = refreshCount;
        loadData(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<DATA>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().setLoadingMore(true);
                    }
                })
                .subscribe(new Consumer<List<DATA>>() {
                    @Override
                    public void accept(List<DATA> data) throws Exception {
                        isLoadMoreState = false;
                        getView().setLoadingMore(false);
                        // A page requested before the latest refresh belongs to the old list.
                        if (startRefreshCount != refreshCount) return;
                        // Only accepted pages advance the number. A failed page keeps it, so the
                        // next loadMore retries the same page.
                        page++;
                        if (CollectionUtils.isEmpty(data)) {
                            // An empty page marks the end of the list, and load more stays off
                            // until a refresh with data turns it back on.
                            getView().showLoadMoreNoData();
                            getView().setEnableLoadMore(false);
                        } else {
                            getView().appendData(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoadMoreState = false;
                        getView().setLoadingMore(false);
                        LogUtils.e(throwable);
                        getView().showLoadMoreError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * refresh passes 1 and loadMore passes the stored page. A list that CollectionUtils.isEmpty
     * accepts as empty means no data.
     */
    protected abstract Observable<List<DATA>> loadData(int page);
}
