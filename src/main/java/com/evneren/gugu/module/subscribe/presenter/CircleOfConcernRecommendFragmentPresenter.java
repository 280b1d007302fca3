/*
 * Loads recommended moments with no cursor, since each request returns a new batch. refresh
 * replaces the list, or shows the empty view when nothing comes back. loadMore appends whatever
 * batch arrives. notifyFollow and notifyUnFollow write the new follow state into every loaded item
 * whose author matches and redraw those rows.
 */
package com.evneren.gugu.module.subscribe.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed of recommended moments. Every request returns a fresh batch, so load-more appends the next
 * batch; follow changes are written into the authors of the loaded items.
 */
public class CircleOfConcernRecommendFragmentPresenter extends CircleOfConcernFragmentPresenter {

    public CircleOfConcernRecommendFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void refresh(final boolean isShowEmptyView) {
        RepositoryProvider.providerSubscribed().getRecUserActionList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The loading indicator appears only when isShowEmptyView is false.
                    if (!isShowEmptyView) {
                        getView().showLoading();
                    }
                })
                .compose(this.<List<CircleOfConcern>>bindToLifecycle())
                .subscribe(list -> {
                    // A null or empty result shows the empty view, and load-more is not turned on.
                    if (list == null || list.isEmpty()) {
                        getView().closeLoading();
                        getView().showEmpty();
                    } else {
                        getView().resetData(new ArrayList<Object>(list));
                        getView().closeLoading();
                        getView().setEnableLoadMore(true);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    getView().closeLoading();
                    getView().showLoadingFail();
                });
    }

    @Override
    public void loadMore() {
        RepositoryProvider.providerSubscribed().getRecUserActionList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<CircleOfConcern>>bindToLifecycle())
                .subscribe(list -> {
                    // A null batch is treated as empty. An empty batch turns load-more off; a
                    // failed one turns it off too, without showing the failure view.
                    List<Object> data = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
                    getView().addPageData(data);
                    getView().closeLoading();
                    getView().setEnableLoadMore(data.size() > 0);
                }, throwable -> getView().setEnableLoadMore(false));
    }

    public void notifyFollow(@NonNull String userId) {
        changeFollow(userId, true);
    }

    public void notifyUnFollow(@NonNull String userId) {
        changeFollow(userId, false);
    }

    /**
     * Does nothing when the view has no adapter yet. The loop does not stop at the first match,
     * because the same author can have several moments in the list. Each matching row is redrawn
     * on its own.
     */
    private void changeFollow(String userId, boolean hasFollow) {
        if (getView().getAdapter() == null) {
            return;
        }
        List<Object> data = getView().getAdapter().getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof CircleOfConcern) {
                CircleOfConcern item = (CircleOfConcern) data.get(i);
                if (item.getUser_info() != null && TextUtils.equals(userId, item.getUser_info().userId)) {
                    // followInt is 1 for followed and 0 for not followed.
                    item.getUser_info().followInt = hasFollow ? 1 : 0;
                    getView().getAdapter().notifyItemChanged(i);
                }
            }
        }
    }
}
