/*
 * Loads pages of one user's spdiy items for the list screen. The activity stores the user id
 * through setUserId, onReady starts the first refresh, and each page request asks the user home
 * repository with that id and the page number.
 */
package com.evneren.gugu.module.comic.another.userspdiy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.user.home.UserSpdiyItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class UserSpdiyListPresenter extends ListMvpPresenter<UserSpdiyListPresenter.View, UserSpdiyItem> {

    private String userId;

    void setUserId(String userId) {
        this.userId = userId;
    }

    UserSpdiyListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedState) {
        super.onReady(savedState);
        // Loads the first page once the presenter is ready, with no user action needed.
        refresh();
    }

    @Override
    protected Observable<List<UserSpdiyItem>> loadData(int page) {
        // Reads userId at call time, so a later setUserId changes which user the next page is
        // loaded for.
        return RepositoryProvider.providerUserHomeRepo().listSpdiy(userId, page);
    }

    interface View extends ListMvpView<UserSpdiyItem> {

    }
}
