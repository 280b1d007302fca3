/*
 * Loads pages of a user's fans for the fans list screen, and follows that user from the empty
 * state. setUserId must be called before any load, because loadData and onClickFollow both read
 * the id. Readiness triggers the first refresh.
 */
package com.evneren.gugu.module.comic.another.userfans;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class UserFansListPresenter extends ListMvpPresenter<UserFansListPresenter.View, UserFollowItem> {
    private String userId;

    void setUserId(String userId) {
        this.userId = userId;
    }

    UserFansListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // Loading starts as soon as the base presenter has finished its own setup.
        refresh();
    }

    @Override
    protected Observable<List<UserFollowItem>> loadData(int page) {
        return RepositoryProvider.providerUserHomeRepo()
                .listFansUser(userId, page);
    }

    /**
     * Follows the listed user through the view's loading-and-lifecycle transformer. On success a
     * toast confirms it and refresh reloads the list. On failure the error is logged and shown as
     * a toast.
     */
    void onClickFollow() {
        RepositoryProvider.providerUser().follow(userId)
                .compose(getView().bindLoadingAndLife())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ToastUtils.show(R.string.follow_success);
                    refresh();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Adds the transformer accessor that onClickFollow needs to the standard list view callbacks.
     */
    interface View extends ListMvpView<UserFollowItem> {
        <T> ObservableTransformer<T, T> bindLoadingAndLife();
    }
}
