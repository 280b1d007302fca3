/*
 * Drives the cooperation search screen. It keeps the classification, the last submitted keyword
 * and the next page number, and turns repository calls into View callbacks. search fetches page 1
 * and resets the list, while searchNextPage keeps fetching later pages of the same keyword and
 * appends them. Keyword history is stored per classification through the repository, so
 * setClassify must be called before anything else. Responses are handled on the main thread and
 * are bound to the view's lifecycle.
 */
package com.evneren.gugu.module.cooperation.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

class CooperationSearchPresenter extends MvpPresenter<CooperationSearchPresenter.View> {

    /**
     * Callbacks implemented by the search activity to switch lists, show loading and error states,
     * and fill data.
     */
    interface View extends MvpView {
        void setKeyword(String keyword);

        void showHistory();

        void showResult();

        void showResultReloading();

        void hideResultReloading();

        void showResultReloadError(String error);

        void showResultReloadNoData();

        void resetResult(List<FilterCooperation> data);

        void showResultLoadingMore();

        void hideResultLoadingMore();

        void showResultLoadmoreError(String error);

        void showResultLoadmoreNoData();

        void appendResult(List<FilterCooperation> data);

        void showHistoryReloadNoData();

        void resetHistory(List<String> data);
    }

    /**
     * Null until setClassify is called. Every repository call dereferences it or passes it on.
     */
    private WorksClassify classify;

    /**
     * The next page to request. search resets it to 1, and each successful response, even an empty
     * one, adds 1. For example, search asks for page 1 and leaves 2. searchNextPage then asks for
     * 2 and leaves 3. A failed request leaves it unchanged, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * The last submitted keyword, which searchNextPage reuses. It is null before the first search.
     */
    private String keyword;

    public CooperationSearchPresenter(@NonNull View view) {
        super(view);
    }

    public void setClassify(WorksClassify classify) {
        this.classify = classify;
    }

    public void clearKeyword() {
        // Only empties the view's text. The view's text-change path then calls onKeywordChanged,
        // which restores history.
        getView().setKeyword("");
    }

    public void onKeywordChanged(String keyword) {
        // Non-empty typing does nothing here. Results change only when a search is submitted.
        if (TextUtils.isEmpty(keyword)) {
            getView().showHistory();
            loadHistory();
        }
    }

    public void search(String keyword) {
        // An empty keyword clears the box without a request and without adding to history.
        if (TextUtils.isEmpty(keyword)) {
            getView().setKeyword("");
            return;
        }
        getView().setKeyword(keyword);
        getView().showResult();
        // History is written before the request, so keywords whose search fails are still
        // recorded.
        appendHistory(keyword);

        // The page is reset and the keyword stored before the request starts, so a following
        // searchNextPage continues this keyword.
        page = 1;
        this.keyword = keyword;
        RepositoryProvider.providerCooperation().search(classify.code, keyword, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<FilterCooperation>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showResultReloading();
                    }
                })
                .doOnNext(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> list) {
                        getView().hideResultReloading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().hideResultReloading();
                    }
                })
                .subscribe(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> data) {
                        page++;
                        // A null or empty first page shows the empty state instead of replacing
                        // rows.
                        if (data == null || data.isEmpty()) {
                            getView().showResultReloadNoData();
                            return;
                        }
                        getView().resetResult(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The error is logged and its description shown. page is not incremented.
                        LogUtils.w(throwable);
                        getView().showResultReloadError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void searchNextPage() {
        // Nothing happens before the first search, because there is no keyword to page through.
        if (TextUtils.isEmpty(keyword)) return;

        // Makes sure the result list is the one shown while more rows load.
        getView().showResult();

        RepositoryProvider.providerCooperation().search(classify.code, keyword, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<FilterCooperation>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showResultLoadingMore();
                    }
                })
                .doOnNext(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> list) {
                        getView().hideResultLoadingMore();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().hideResultLoadingMore();
                    }
                })
                .subscribe(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> data) {
                        page++;
                        // An empty later page stops further load-more. Otherwise rows are
                        // appended.
                        if (data == null || data.isEmpty()) {
                            getView().showResultLoadmoreNoData();
                            return;
                        }
                        getView().appendResult(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.w(throwable);
                        getView().showResultLoadmoreError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void loadHistory() {
        // resetHistory always receives the loaded list. A null or empty list is then also reported
        // as no data.
        RepositoryProvider.providerCooperation().listHistory(classify)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindToLifecycle())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> data) {
                        getView().resetHistory(data);
                        if (data == null || data.isEmpty()) {
                            getView().showHistoryReloadNoData();
                        }
                    }
                });
    }

    public void clearAllHistory() {
        // The view is emptied directly instead of reloading from the repository.
        RepositoryProvider.providerCooperation().clearAllHistory(classify);
        getView().resetHistory(Collections.<String>emptyList());
        getView().showHistoryReloadNoData();
    }

    public void removeHistory(String keyword) {
        // After removal the list is reloaded, so the view shows what the repository now holds.
        RepositoryProvider.providerCooperation().removeHistory(classify, keyword);
        loadHistory();
    }

    private void appendHistory(String keyword) {
        // Called only from search, and only with a non-empty keyword.
        RepositoryProvider.providerCooperation().appendHistory(classify, keyword);
    }
}
