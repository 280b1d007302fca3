/*
 * Loads the pages of entries a given user has joined for a refreshable list. Each page is fetched
 * from the user home repository with the stored user id.
 */
package com.evneren.gugu.module.comic.another.userjoin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class UserJoinListPresenter extends ListMvpPresenter<UserJoinListPresenter.View, UserJoinItem> {
    private String userId;

    /**
     * The activity calls this in onCreate. loadData reads the field on every page request, so it
     * must be set before the first load.
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    UserJoinListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // Starts the first load as soon as the presenter is ready.
        refresh();
    }

    @Override
    protected Observable<List<UserJoinItem>> loadData(int nextPage) {
        // The page number comes from the list base class that calls this override.
        return RepositoryProvider.providerUserHomeRepo().listJoined(userId, nextPage);
    }

    interface View extends ListMvpView<UserJoinItem> {
    }
}
