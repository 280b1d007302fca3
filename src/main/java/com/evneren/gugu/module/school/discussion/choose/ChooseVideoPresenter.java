/*
 * Supplies the local-video list for the choose screen. It refreshes as soon as the view is ready.
 * Page 1 fetches all local videos from the school repository, and any later page yields an empty
 * list, so the whole list arrives in one load.
 */
package com.evneren.gugu.module.school.discussion.choose;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

class ChooseVideoPresenter extends ListMvpPresenter<ChooseVideoPresenter.View, LocalVideoInfo> {

    ChooseVideoPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        refresh();
    }

    @Override
    protected Observable<List<LocalVideoInfo>> loadData(int page) {
        if (page == 1) {
            return RepositoryProvider.providerSchoolRepository().getLocalVideos();
        }
        return Observable.just(Collections.<LocalVideoInfo>emptyList());
    }

    interface View extends ListMvpView<LocalVideoInfo> {
    }
}
