/*
 * Base presenter for the publish history screen that holds the work id and leaves loading, adapter
 * setup and dialog answers to a comic or movie subclass. onReady calls refresh, so the first load
 * starts as soon as the presenter is ready. Results go back through the PublishHistoryView
 * methods.
 */
package com.evneren.gugu.module.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.ObservableTransformer;

public abstract class PublishHistoryPresenter extends MvpPresenter<PublishHistoryPresenter.PublishHistoryView> {
    protected String workId;

    public PublishHistoryPresenter(@NonNull PublishHistoryView view, String workId) {
        super(view);
        this.workId = workId;
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        refresh();
    }

    /**
     * Called from the activity's onCreate before the adapter is attached to the list, so
     * subclasses register their item types here.
     */
    protected abstract void setupRecyclerAdapter(MultipleTypeRecyclerAdapter adapter);

    protected abstract void refresh();

    public abstract void onRejectCommand(ConfirmCommand command);

    public abstract void onAcceptCommand(ConfirmCommand command);

    public interface PublishHistoryView extends MvpView {
        MultipleTypeRecyclerAdapter getAdapter();

        void finishRefresh();

        void showEmpty();

        void showError();

        void showLoading();

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean showMask);

        void showCommandDialog(ConfirmCommand command);
    }
}
