/*
 * Loads pages of the users that the given user follows, for UserFollowListActivity.
 */
package com.evneren.gugu.module.comic.another.userfollow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class UserFollowListPresenter extends ListMvpPresenter<UserFollowListPresenter.View, UserFollowItem> {
    private String userId;

    /**
     * Must be called before the first load, because loadData passes this id to the repository.
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    UserFollowListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // Loading begins as soon as the presenter is ready, after the base setup.
        refresh();
    }

    @Override
    protected Observable<List<UserFollowItem>> loadData(int page) {
        // The page number comes from the base list presenter and is passed through unchanged with
        // the user id.
        return RepositoryProvider.providerUserHomeRepo()
                .listFollowUser(userId, page);
    }

    interface View extends ListMvpView<UserFollowItem> {}
}
