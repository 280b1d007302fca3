/*
 * Loads one user's moments page by page using a cursor in lastId, the log id of the last item
 * received. refresh clears the cursor and replaces the list. loadMore sends the cursor and appends
 * the page. Both move the cursor to the newest page's last item and use hasMore to decide whether
 * load-more stays on.
 */
package com.evneren.gugu.module.subscribe.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's moments. Paged by cursor: the log id of the last loaded item goes with the next
 * request. A page shorter than pageSize (when pageSize is above 0) is the last one.
 */
public class CircleOfConcernUserActionFragmentPresenter extends CircleOfConcernFragmentPresenter {
    private final String userId;
    private final int pageSize;

    public CircleOfConcernUserActionFragmentPresenter(@NonNull View view, String userId, int pageSize) {
        super(view);
        this.userId = userId;
        this.pageSize = pageSize;
    }

    @Override
    public void refresh(final boolean isShowEmptyView) {
        // An empty cursor asks for the first page.
        lastId = "";
        RepositoryProvider.providerSubscribed().getUserActionList(userId, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isShowEmptyView) {
                        getView().showLoading();
                    }
                })
                .compose(this.<List<CircleOfConcern>>bindToLifecycle())
                .subscribe(list -> {
                    getView().closeLoading();
                    if (list == null || list.isEmpty()) {
                        getView().showEmpty();
                    } else {
                        // The cursor moves only on a non-empty page, to that page's last item.
                        lastId = list.get(list.size() - 1).getLog_id();
                        getView().resetData(new ArrayList<Object>(list));
                        getView().setEnableLoadMore(hasMore(list));
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    getView().closeLoading();
                    getView().showLoadingFail();
                });
    }

    @Override
    public void loadMore() {
        RepositoryProvider.providerSubscribed().getUserActionList(userId, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<CircleOfConcern>>bindToLifecycle())
                .subscribe(list -> {
                    List<Object> data = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
                    // A null or empty page keeps the cursor, so a later loadMore asks for the same
                    // position again.
                    if (list != null && !list.isEmpty()) {
                        lastId = list.get(list.size() - 1).getLog_id();
                    }
                    getView().addPageData(data);
                    getView().closeLoading();
                    // A null page turns load-more off. A failed request does the same and keeps
                    // the cursor.
                    getView().setEnableLoadMore(list != null && hasMore(list));
                }, throwable -> getView().setEnableLoadMore(false));
    }

    private boolean hasMore(List<CircleOfConcern> list) {
        // With pageSize 20, a page of 20 means there is more and a page of 12 is the last one.
        // With pageSize 0 or below, any non-empty page counts as having more, so paging stops only
        // at an empty page.
        return pageSize > 0 ? list.size() >= pageSize : !list.isEmpty();
    }
}
