/*
 * Loads a user's trends page by page and drives the View with the results. refresh fetches the
 * first page with a null cursor, replaces the list, stores the last item's logId as the cursor and
 * turns paging on, or shows the empty state when nothing comes back. loadmore fetches the page
 * after that cursor and appends it; an empty page turns paging off. Results are observed on the
 * Android main thread and bound to the lifecycle, and init must be called before either load.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

class ComicAnotherTrendPresenter extends MvpPresenter<ComicAnotherTrendPresenter.View> {
    private UserInfo userInfo;
    /**
     * logId of the last item received so far; it stays null until a refresh returns at least one
     * item.
     */
    private String lastTrendId;
    /**
     * Only the load-more request is kept, so a refresh can cancel one that is still running.
     */
    private Disposable loadmoreDisposable;
    ComicAnotherTrendPresenter(@NonNull ComicAnotherTrendPresenter.View mvpView) {
        super(mvpView);
    }

    public void init(@NonNull UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void refresh(boolean first) {
        // Paging is switched off first so scrolling cannot start a new page while the first page
        // reloads.
        getView().enableLoadmore(false);
        // Disposing stops a late page from appending to the new list; finishLoadmore then clears
        // the loading flag and footer, because the disposed request will not call back.
        if (loadmoreDisposable != null && !loadmoreDisposable.isDisposed()) {
            loadmoreDisposable.dispose();
            getView().finishLoadmore();
        }
        RepositoryProvider.providerUser().listTrends(userInfo.profile.userId,null).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // first only decides whether the loading widget appears; hideLoading runs
                        // on every result.
                        if (first) {
                            getView().showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<TrendInfo>>() {
            @Override
            public void accept(List<TrendInfo> trendInfos ) {
                getView().hideLoading();
                getView().finishRefreshing();
                // Headers and footers are cleared before the reset, then either enableLoadmore
                // adds the footer back or showEmptyComments clears everything again.
                getView().hideEmptyComments();
                getView().resetData(trendInfos);
                if (!CollectionUtils.isEmpty(trendInfos)) {
                    // For a page with logIds a, b, c the cursor becomes c.
                    lastTrendId = trendInfos.get(trendInfos.size()-1).logId;
                    getView().enableLoadmore(true);
                } else {
                    getView().showEmptyComments();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogUtils.e(e);
                getView().hideLoading();
                getView().finishRefreshing();
                getView().showLoadError(e);
            }
        });
    }

    public void loadmore() {
        // With no cursor there is nothing to page from, so this falls back to a refresh without
        // the loading widget.
        if (TextUtils.isEmpty(lastTrendId)) {
            refresh(false);
            return;
        }
        loadmoreDisposable = RepositoryProvider.providerUser().listTrends(userInfo.profile.userId,lastTrendId).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<TrendInfo>>() {
            @Override
            public void accept(List<TrendInfo> items) {
                // The footer is removed here and not added back, but the paging flag stays true,
                // so the next scroll to the end asks for the following page.
                getView().finishLoadmore();
                getView().appendData(items);
                if (!CollectionUtils.isEmpty(items)) {
                    lastTrendId = items.get(items.size()-1).logId;
                } else {
                    // An empty page ends paging until the next refresh turns it on again.
                    getView().enableLoadmore(false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // The cursor is left unchanged on error, so a later scroll asks for the same page
                // again.
                getView().finishLoadmore();
                LogUtils.e(e);
                ToastUtils.show(ExceptionUtils.getDescription(e));
            }
        });
    }

    interface View extends MvpView {

        void finishRefreshing();

        void finishLoadmore();

        void showLoading();

        void hideLoading();

        void showLoadError(Throwable e);

        void enableLoadmore(boolean enable);

        void showEmptyComments();

        void hideEmptyComments();

        void resetData(@NonNull List<TrendInfo> items);

        void appendData(@NonNull List<TrendInfo> items);
    }
}
