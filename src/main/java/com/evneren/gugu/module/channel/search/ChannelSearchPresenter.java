/*
 * Fetches channel search results page by page, always with an empty keyword. result_page is the
 * next page to request. refresh resets it to 1 and drives the view's loading, error and no-data
 * states, while loadMore only appends, reports no more data, or reports an error. Both observe on
 * the main thread and are bound to the presenter's lifecycle.
 */
package com.evneren.gugu.module.channel.search;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressWarnings("ALL")
public class ChannelSearchPresenter extends MvpPresenter<ChannelSearchPresenter.View> {

    interface View extends MvpView {
        void showResultReloading();

        void hideResultReloading();

        void showResultReloadError(String err);

        void showResultReloadNoData();

        void showResultLoadMoreError(String err);

        void showResultLoadMoreNoData();

        void resetResult(List<ChannelInfo> data);

        void appendResult(List<ChannelInfo> data);
    }

    /**
     * Next page to fetch. Example: refresh loads page 1 and sets it to 2, then loadMore loads 2
     * and sets it to 3. A failed request leaves it unchanged, so a retry asks for the same page.
     */
    private int result_page = 1;

    public ChannelSearchPresenter(@NonNull View mvpView) {
        super(mvpView);
    }

    public void refresh() {
        result_page = 1;
        RepositoryProvider.providerChannel().search("", result_page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ChannelInfo>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Runs on subscription, before the request returns, so the loading
                        // placeholder shows right away.
                        getView().showResultReloading();
                    }
                })
                .doOnNext(new Consumer<List<ChannelInfo>>() {
                    @Override
                    public void accept(List<ChannelInfo> channelInfos) {
                        // Cleared in both doOnNext and doOnError so the placeholder is gone before
                        // the subscriber sets the next state.
                        getView().hideResultReloading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().hideResultReloading();
                    }
                })
                .subscribe(new Consumer<List<ChannelInfo>>() {
                    @Override
                    public void accept(List<ChannelInfo> channelInfos) {
                        // Incremented even when the page is empty; an empty first page still
                        // leaves it at 2.
                        result_page++;
                        if (CollectionUtils.isEmpty(channelInfos)) {
                            getView().showResultReloadNoData();
                        } else {
                            getView().resetResult(channelInfos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.w(throwable);
                        // The view receives a readable description from ExceptionUtils, not the
                        // raw throwable.
                        getView().showResultReloadError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void loadMore() {
        // Uses the current result_page as is, which is the page after the last one received.
        RepositoryProvider.providerChannel().search("", result_page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ChannelInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<ChannelInfo>>() {
                    @Override
                    public void accept(List<ChannelInfo> channelInfos) {
                        // Advanced before the empty check, as in refresh.
                        result_page++;
                        if (CollectionUtils.isEmpty(channelInfos)) {
                            getView().showResultLoadMoreNoData();
                        } else {
                            getView().appendResult(channelInfos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.w(throwable);
                        // Only the load-more error path is shown; rows already in the list are
                        // untouched.
                        getView().showResultLoadMoreError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
}
