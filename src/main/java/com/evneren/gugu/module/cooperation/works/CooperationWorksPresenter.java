/*
 * Loads the cooperation-works list page by page and ends a cooperation, reporting each stage to
 * the View. Every request is observed on the main thread and bound to the presenter's lifecycle.
 * The shared page counter ties reload and loadmore together: reload resets it to 1, every
 * successful response increments it, and loadmore asks for the current value. A stop request
 * reloads the list whether it succeeds or fails.
 */
package com.evneren.gugu.module.cooperation.works;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.cooperation.CooperationDetail;
import com.evneren.gugu.data.model.cooperation.CooperationResult;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cooperation.CooperationChangedEvent;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

class CooperationWorksPresenter extends MvpPresenter<CooperationWorksPresenter.View> {

    /**
     * The next page to request. For example, after a reload succeeds it is 2, so the first
     * loadmore asks for page 2 and leaves it at 3. Failed requests leave it unchanged.
     */
    private int page;

    public CooperationWorksPresenter(@NonNull View view) {
        super(view);
    }

    public void reload()
    {
        // Pull-to-refresh and retry use this form, so the adapter's loading placeholder is not
        // shown.
        reload(false);
    }

    public void reload(final boolean firstRefresh)
    {
        // Reset before building the request, so page 1 is always requested, even after several
        // loadmore calls.
        page = 1;

        // doOnNext and doOnError run before the subscriber's callbacks, so the View always hides
        // the reloading state before it receives content, the empty state or the error.
        RepositoryProvider.providerCooperation().listWorks(page).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<CooperationWorks>>bindToLifecycle()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getView().showReloading(firstRefresh);
            }
        }).doOnNext(new Consumer<List<CooperationWorks>>() {
            @Override
            public void accept(List<CooperationWorks> cooperationWorksList) throws Exception {
                getView().hideReloading(firstRefresh);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideReloading(firstRefresh);
            }
        }).subscribe(new Consumer<List<CooperationWorks>>() {
            @Override
            public void accept(List<CooperationWorks> cooperationWorksList) throws Exception {
                // Incremented even when the page is empty, so the counter does not match the
                // number of pages that held data.
                page ++;
                if(CollectionUtils.isEmpty(cooperationWorksList))
                {
                    getView().showReloadNoData();
                }else {
                    getView().resetContent(cooperationWorksList);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                getView().showReloadError(ExceptionUtils.getDescription(throwable));
            }
        });

    }

    /**
     * Requests the current page without resetting it. It relies on an earlier reload having set
     * the counter, as the activity's onCreate does.
     */
    public void loadmore()
    {
        RepositoryProvider.providerCooperation().listWorks(page).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<CooperationWorks>>bindToLifecycle()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getView().showLoadingMore();
            }
        }).doOnNext(new Consumer<List<CooperationWorks>>() {
            @Override
            public void accept(List<CooperationWorks> cooperationWorksList) throws Exception {
                getView().hideLoadingMore();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideLoadingMore();
            }
        }).subscribe(new Consumer<List<CooperationWorks>>() {
            @Override
            public void accept(List<CooperationWorks> cooperationWorksList) throws Exception {
                page ++;
                if(CollectionUtils.isEmpty(cooperationWorksList))
                {
                    // An empty page is treated as the end of the list; the View then disables
                    // further loading.
                    getView().showLoadmoreNoData();
                }else {
                    getView().appendContent(cooperationWorksList);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                getView().showLoadmoreError(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    /**
     * Sends the row's relationId together with the user's reason. The loading dialog covers the
     * request and is hidden on both success and error.
     */
    public void stopCooperation(final CooperationWorks cooperationWorks, String reason)
    {
        RepositoryProvider.providerCooperation().stopCooperation(cooperationWorks.relationId, reason).observeOn(AndroidSchedulers.mainThread()).compose(this.<CooperationResult>bindToLifecycle()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getView().showLoadingDialog();
            }
        }).doOnNext(new Consumer<CooperationResult>() {
            @Override
            public void accept(CooperationResult cooperationResult) throws Exception {
                getView().hideLoadingDialog();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideLoadingDialog();
            }
        }).subscribe(new Consumer<CooperationResult>() {
            @Override
            public void accept(CooperationResult cooperationResult) throws Exception {
                // The list is reloaded before the status is checked, so the stopped row is
                // refreshed out whatever the server answered.
                reload();
                // applyStatus 0 means the cooperation was stopped
                if(cooperationResult.applyStatus == 0)
                {
                    // The event is handed to the View first and the result dialog is shown after
                    // it, using the detail returned with the result.
                    getView().postChangedEvent(CooperationChangedEvent.Stopped);
                    getView().showStopDialog(cooperationResult.detail);
                }else {
                    // For any other status the server's message is shown. The View ignores an
                    // empty message.
                    getView().showTips(cooperationResult.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                getView().showTips(ExceptionUtils.getDescription(throwable));

                reload();
            }
        });
    }

    /**
     * Implemented by the activity. The reload callbacks take the firstRefresh flag so the View can
     * tell the initial load apart from refreshes.
     */
    interface View extends MvpView
    {
        void showReloading(boolean firstRefresh);

        void hideReloading(boolean firstRefresh);

        void showReloadError(String message);

        void showReloadNoData();

        void showLoadingMore();

        void hideLoadingMore();

        void showLoadmoreError(String message);

        void showLoadmoreNoData();

        void resetContent(List<CooperationWorks> cooperationWorksList);

        void appendContent(List<CooperationWorks> cooperationWorksList);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showTips(String message);

        void showStopDialog(CooperationDetail cooperationDetail);

        void postChangedEvent(CooperationChangedEvent event);
    }
}
