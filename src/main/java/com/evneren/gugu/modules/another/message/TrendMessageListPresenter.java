/*
 * Supplies notification pages to the list screen. ListMvpPresenter drives the paging and calls
 * loadData with a page number; View adds nothing to ListMvpView.
 */
package com.evneren.gugu.modules.another.message;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class TrendMessageListPresenter extends ListMvpPresenter<TrendMessageListPresenter.View, Notification> {
    TrendMessageListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    protected Observable<List<Notification>> loadData(int page) {
        // Requests 10 notifications per page, for the given page, from the notification
        // repository.
        return RepositoryProvider.providerNotification().listNotification(10, page);
    }

    interface View extends ListMvpView<Notification> {

    }
}
