/*
 * Loads paged recruit messages from the club repository and sends accept or refuse decisions for
 * join requests, reporting each step to its View. reload resets page to 1 and counts itself in
 * reloadCount, while loadmore requests the current page and keeps its result only if no reload
 * started in the meantime. Every request observes on the Android main thread and is bound to the
 * lifecycle. Each one uses doOnSubscribe, doOnNext and doOnError to show and hide progress before
 * the subscriber handles the data or error. Accept and refuse end by reloading the list, whether
 * or not the request succeeded.
 */
package com.evneren.gugu.module.cooperation.message.club;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.club.RecruitMessage;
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

class ClubMessagePresenter extends MvpPresenter<ClubMessagePresenter.View> {

    /**
     * Page number the next loadmore will request: reload sets it to 1, and each accepted result
     * moves it on by one, so after a successful reload it is 2.
     */
    private int page;

    /**
     * Counts reloads so a load-more result that was requested before the latest reload is dropped.
     */
    private int reloadCount;

    public ClubMessagePresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Reload used by pull-to-refresh, by retry and after accept or refuse; passing firstRefresh
     * false keeps the list's rows visible instead of showing the loading placeholder.
     */
    public void reload() {
        reload(false);
    }

    public void reload(boolean firstRefresh) {
        page = 1;
        // Incremented before the request, so any loadmore already in flight sees a different count
        // and drops its result.
        reloadCount++;
        RepositoryProvider.providerClub().listRecruitMessage(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showReloading(firstRefresh);
                    }
                })
                .doOnNext(new Consumer<List<RecruitMessage>>() {
                    @Override
                    public void accept(List<RecruitMessage> recruitMessages) {
                        // Runs before the subscriber below, so progress is hidden, and on a first
                        // refresh the placeholder is cleared, before the empty or content state is
                        // set.
                        getView().hideReloading(firstRefresh);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().hideReloading(firstRefresh);
                    }
                })
                .subscribe(new Consumer<List<RecruitMessage>>() {
                    @Override
                    public void accept(List<RecruitMessage> data) {
                        // Incremented even when the list is empty, so page becomes 2 either way.
                        page++;
                        if (CollectionUtils.isEmpty(data)) {
                            getView().showReloadNoData();
                        } else {
                            getView().resetContent(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        // The error is logged and turned into a message for the failure
                        // placeholder; page stays at 1.
                        getView().showReloadError(ExceptionUtils.getDescription(e));
                    }
                });
    }

    public void loadmore() {
        // Snapshot of the reload count at request time; the subscriber compares it to detect a
        // reload that started after this request.
        final int requestReloadCount = reloadCount;
        RepositoryProvider.providerClub().listRecruitMessage(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingMore();
                    }
                })
                .doOnNext(new Consumer<List<RecruitMessage>>() {
                    @Override
                    public void accept(List<RecruitMessage> recruitMessages) {
                        getView().hideLoadingMore();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().hideLoadingMore();
                    }
                })
                .subscribe(new Consumer<List<RecruitMessage>>() {
                    @Override
                    public void accept(List<RecruitMessage> data) {
                        // A reload happened since this request: the page counter now belongs to
                        // that reload, so neither page nor the list is touched.
                        if (requestReloadCount != reloadCount) {
                            return;
                        }
                        // On success page moves on, for example from 2 to 3; on error it is left
                        // as is, so the next loadmore asks for the same page again.
                        page++;
                        if (CollectionUtils.isEmpty(data)) {
                            getView().showLoadmoreNoData();
                        } else {
                            getView().appendContent(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        getView().showLoadmoreError(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Shows a blocking dialog for the call, then reloads the list so the row reflects the new
     * status.
     */
    public void acceptJoin(String joinId) {
        RepositoryProvider.providerClub().acceptJoin(joinId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        getView().hideLoadingDialog();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().hideLoadingDialog();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        reload();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failure still reloads, so the list shows whatever status the server
                        // now holds; the error description is passed to showTips.
                        LogUtils.e(e);
                        getView().showTips(ExceptionUtils.getDescription(e));
                        reload();
                    }
                });
    }

    /**
     * Same flow as acceptJoin, for the refuse endpoint.
     */
    public void refuseJoin(String joinId) {
        RepositoryProvider.providerClub().refuseJoin(joinId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        getView().hideLoadingDialog();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().hideLoadingDialog();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        reload();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        getView().showTips(ExceptionUtils.getDescription(e));
                        reload();
                    }
                });
    }

    /**
     * Callbacks are grouped by the reload, load-more, list content and dialog flows; the doOnNext,
     * doOnError and subscriber callbacks reach them on the main thread because of observeOn.
     */
    interface View extends MvpView {
        void showReloading(boolean firstRefresh);
        void hideReloading(boolean firstRefresh);
        void showReloadError(String message);
        void showReloadNoData();

        void showLoadingMore();
        void hideLoadingMore();
        void showLoadmoreError(String message);
        void showLoadmoreNoData();

        void resetContent(List<RecruitMessage> data);
        void appendContent(List<RecruitMessage> data);

        void showLoadingDialog();
        void hideLoadingDialog();
        void showTips(String message);
    }
}
