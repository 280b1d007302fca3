/*
 * Loads pages of one user's liked groups and sends like requests for single groups. The activity
 * stores the user id through setUserId, onReady starts the first refresh, and each page request
 * goes through loadData with the stored id and the page number.
 */
package com.evneren.gugu.module.comic.another.userlike;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class UserLikeListPresenter  extends ListMvpPresenter<UserLikeListPresenter.View, ComicUserGroupListInfo> {

    private String userId;

    void setUserId(String userId) {
        this.userId = userId;
    }

    UserLikeListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedState) {
        super.onReady(savedState);
        // Loads the first page as soon as the presenter is ready, so the list fills without any
        // user action.
        refresh();
    }

    @Override
    protected Observable<List<ComicUserGroupListInfo>> loadData(int page) {
        // userId is whatever setUserId last stored, and it may be null if the intent had no extra.
        return RepositoryProvider.providerUserHomeRepo().listLikeWorks(userId,page);
    }

    void likeGroup(int type, @NonNull String groupId) {
        // bindToLifecycle ties the request to the presenter's lifecycle, and results are handled
        // on the main thread. Success is only logged and errors go to LogUtils.e, so the view is
        // not touched here.
        RepositoryProvider.providerSubscribeRepository().likeSerial(type, groupId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    LogUtils.i("连载点赞成功");
                }, LogUtils::e);
    }

    interface View extends ListMvpView<ComicUserGroupListInfo> {

    }
}
