/*
 * Supplies the picker's list data. It loads as soon as the view is ready and serves every local
 * video from the school repository as a single first page.
 */
package com.evneren.gugu.module.post.publish.choose.video;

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

class ChoosePostVideoPresenter extends ListMvpPresenter<ListMvpView<LocalVideoInfo>, LocalVideoInfo> {

    ChoosePostVideoPresenter(@NonNull ListMvpView<LocalVideoInfo> view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedState) {
        super.onReady(savedState);
        // Refreshing here fills the grid when it is first shown, without the activity asking for
        // it.
        refresh();
    }

    @Override
    protected Observable<List<LocalVideoInfo>> loadData(int page) {
        // all local videos come on the first page
        if (page == 1) {
            return RepositoryProvider.providerSchoolRepository()
                    .getLocalVideos();
        }
        // Any page after the first yields an empty list, so loading more finds nothing further.
        return Observable.just(Collections.<LocalVideoInfo>emptyList());
    }
}
