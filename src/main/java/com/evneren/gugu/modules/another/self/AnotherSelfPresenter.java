/*
 * Loads the user's trends with cursor paging and deletes trends, reporting each outcome through
 * View. refresh fetches the first page with a null cursor; loadmore sends the logId of the last
 * trend received as the cursor. lastTrendId is the state carried between the two methods. List
 * results are observed on the main thread and bound to the presenter's lifecycle. Load-more is
 * switched off at the start of each refresh and switched back on only after a non-empty first
 * page.
 */
package com.evneren.gugu.modules.another.self;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.center.SettingsManagement;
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

/**
 * 动态列表
 */
class AnotherSelfPresenter extends MvpPresenter<AnotherSelfPresenter.View> {
    /**
     * Cursor for the next page: the logId of the last trend on the most recent non-empty page.
     * refresh only overwrites it, and only when the page is non-empty.
     */
    private String lastTrendId;

    AnotherSelfPresenter(@NonNull View view) {
        super(view);
    }

    public void refresh(final boolean showLoadingView) {
        // Switched off first, so a load-more cannot start while the first page is still loading.
        getView().enableLoadmore(false);
        RepositoryProvider.providerUser()
                .listTrends(getUserId(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<TrendInfo>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only the first load and retry pass true; a pull-to-refresh leaves the
                        // full-screen widget hidden.
                        if (showLoadingView) {
                            getView().showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<TrendInfo>>() {
                    @Override
                    public void accept(List<TrendInfo> trendInfoList) throws Exception {
                        getView().hideLoading();
                        getView().finishRefreshing();
                        // The footer is removed before resetData, so an old empty state never sits
                        // beside new rows; the empty branch below adds it back.
                        getView().hideEmptyComments();
                        getView().resetData(trendInfoList);
                        if (!CollectionUtils.isEmpty(trendInfoList)) {
                            // For example, with three trends returned, the cursor becomes the
                            // third trend's logId, and the next loadmore sends that value.
                            lastTrendId = trendInfoList.get(trendInfoList.size() - 1).logId;
                            getView().enableLoadmore(true);
                        } else {
                            getView().showEmptyComments();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        getView().hideLoading();
                        getView().finishRefreshing();
                        // After a failure, load-more stays off because it was switched off at the
                        // start of this refresh.
                        getView().showLoadError(throwable);
                    }
                })
        ;
    }

    public void loadmore() {
        // Without a cursor there is nothing to page from, so this falls back to a refresh without
        // the loading widget.
        if (TextUtils.isEmpty(lastTrendId)) {
            refresh(false);
            return;
        }
        RepositoryProvider.providerUser()
                .listTrends(getUserId(), lastTrendId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<TrendInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<TrendInfo>>() {
                    @Override
                    public void accept(List<TrendInfo> trendInfoList) throws Exception {
                        getView().finishLoadmore();
                        // appendData is called even for an empty page, which adds nothing.
                        getView().appendData(trendInfoList);
                        if (!CollectionUtils.isEmpty(trendInfoList)) {
                            lastTrendId = trendInfoList.get(trendInfoList.size() - 1).logId;
                        } else {
                            // An empty page ends paging until a later refresh returns rows and
                            // switches load-more back on.
                            getView().enableLoadmore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page leaves the cursor unchanged, so the next load-more asks
                        // for the same page again.
                        getView().finishLoadmore();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void deleteTrend(final String logId) {
        // A null or empty id returns before any request is made or dialog is shown.
        if (TextUtils.isEmpty(logId)) {
            return;
        }

        RepositoryProvider.providerUser()
                .deleteTrend(logId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The dialog appears when the request is subscribed to, and both the
                        // success and failure callbacks hide it.
                        getView().showLoadingDialog();
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement element) throws Exception {
                        getView().hideLoadingDialog();
                        // The row is removed locally by its logId instead of reloading the whole
                        // list.
                        getView().onTrendDelete(logId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().hideLoadingDialog();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private String getUserId() {
        return SettingsManagement.getUserId();
    }

    /**
     * Callbacks the presenter drives; AnotherSelfActivity implements them by updating its widgets
     * and adapter.
     */
    interface View extends MvpView {
        void showLoading();

        void hideLoading();

        void showLoadingDialog();

        void hideLoadingDialog();

        void finishRefreshing();

        void finishLoadmore();

        void enableLoadmore(boolean enable);

        void showLoadError(Throwable throwable);

        void resetData(@NonNull List<TrendInfo> trendInfoList);

        void appendData(@NonNull List<TrendInfo> trendInfoList);

        void showEmptyComments();

        void hideEmptyComments();

        void onTrendDelete(String logId);
    }
}
