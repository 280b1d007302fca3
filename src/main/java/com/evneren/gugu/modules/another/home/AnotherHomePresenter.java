/*
 * Loads the tab sections of one user's home page and pushes them to an AnotherHomeView. init
 * stores the user. Each refresh requests the tab info for that user's id, delivers the result on
 * the main thread and is bound to the view's lifecycle.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.home.UserHomeTabInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class AnotherHomePresenter extends MvpPresenter<AnotherHomePresenter.AnotherHomeView> {

    /**
     * Stays null until init, and refresh returns early while it is null.
     */
    @Nullable
    private UserInfo userInfo;

    AnotherHomePresenter(@NonNull AnotherHomeView view) {
        super(view);
    }

    public void init(@NonNull UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void refresh() {
        if (userInfo == null) {
            return;
        }
        RepositoryProvider.providerUserHomeRepo().getHomeTabInfo(userInfo.profile.userId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoading())
                .subscribe(list -> {
                    getView().showContent(list);
                    getView().hideLoading();
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().showLoadFailed();
                });
    }

    interface AnotherHomeView extends MvpView {

        void showContent(@NonNull List<UserHomeTabInfo.UserHomeTabData> data);

        void showLoading();

        void hideLoading();

        void showLoadFailed();
    }
}
