/*
 * Feeds the serial picker's list. It starts loading as soon as the view is ready, and it takes
 * each page from the common repository's getVipArtAllList.
 */
package com.evneren.gugu.module.post.publish.choose.serials;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class ChooseSerialsPresenter extends ListMvpPresenter<ListMvpView<SelectArt>, SelectArt> {

    ChooseSerialsPresenter(@NonNull ListMvpView<SelectArt> view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // Called right after the base setup, so loading starts without the user having to pull.
        refresh();
    }

    @Override
    protected Observable<List<SelectArt>> loadData(int page) {
        // The page number from the base presenter is passed through unchanged.
        return RepositoryProvider.providerCommon().getVipArtAllList(page);
    }
}
