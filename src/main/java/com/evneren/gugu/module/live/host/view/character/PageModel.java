/*
 * Subclasses supply fetchData and the three callbacks. Results are observed on the Android main
 * thread, where page, list and load-more state are updated before the callback runs. Starting
 * either call disposes any request still running, so a cancelled request's late result is never
 * applied.
 */
package com.evneren.gugu.module.live.host.view.character;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged loader. refresh loads page 1, and loadMore loads the page after the last successful one.
 * Only one request runs at a time.
 */
public abstract class PageModel<T> {

    /**
     * The single current subscription; isRequesting reads it.
     */
    private Disposable disposable;
    private final List<T> dataList = new ArrayList<>();
    /**
     * Stays 0 until a request succeeds, so a loadMore before any refresh asks for page 1.
     */
    private int currentPage = 0;
    private boolean isLoadMoreEnable = false;

    public void refresh() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = fetchData(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    currentPage = 1;
                    // Refresh always reports more pages, even when page 1 came back empty.
                    isLoadMoreEnable = true;
                    dataList.clear();
                    dataList.addAll(list);
                    onRefresh(list, true);
                }, throwable -> onError(1, throwable));
    }

    public void loadMore() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // currentPage moves forward only on success. With currentPage 3, page 4 is requested; if
        // that fails, onError(4) runs, and the next loadMore asks for 4 again.
        final int nextPage = currentPage + 1;
        disposable = fetchData(nextPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    currentPage = nextPage;
                    // An empty page turns load-more off; any non-empty page keeps it on.
                    isLoadMoreEnable = list.size() > 0;
                    dataList.addAll(list);
                    onLoadMore(list, isLoadMoreEnable);
                }, throwable -> onError(nextPage, throwable));
    }

    public abstract Observable<List<T>> fetchData(int page);

    public abstract void onRefresh(List<T> list, boolean hasMore);

    public abstract void onLoadMore(List<T> list, boolean hasMore);

    public abstract void onError(int page, Throwable throwable);

    public boolean isLoadMoreEnable() {
        return isLoadMoreEnable;
    }

    /**
     * Returns the live backing list, which later refreshes clear and load-mores append to.
     */
    public List<T> getDataList() {
        return dataList;
    }

    public boolean isRequesting() {
        return disposable != null && !disposable.isDisposed();
    }
}
