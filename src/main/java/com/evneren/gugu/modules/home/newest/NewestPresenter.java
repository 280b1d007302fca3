/*
 * Drives the newest-content list screen by asking NewestApi for the first or a following page and
 * turning each callback into view state. The force flag chooses between the full loading view and
 * the pull-to-refresh indicator, and the same flag decides which of the two is cleared on success
 * or failure. Load-more stays enabled only while a page comes back full, measured against the
 * api's page size. The open-detail methods pass the id straight to the view.
 */
package com.evneren.gugu.modules.home.newest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.newest.data.NewestApi;
import com.evneren.gugu.modules.home.newest.data.NewestVO;

import java.util.List;

public class NewestPresenter implements NewestContract.Presenter {
    private final NewestContract.View mView;
    private final NewestApi mApi;

    public NewestPresenter(@NonNull NewestContract.View view, @NonNull NewestApi api) {
        mView = view;
        mApi = api;
    }

    @Override
    public void loadFirstPage(final boolean force) {
        // A forced load blocks the screen with the loading view; otherwise it is a refresh over
        // the items already shown.
        if (force) {
            mView.showLoadingView(true);
        } else {
            mView.showRefreshView(true);
        }
        mApi.loadFirstPageData(new NewestApi.LoadCallback() {
            @Override
            public void onSuccess(@Nullable List<NewestVO> list) {
                if (!force) {
                    mView.showRefreshView(false);
                }
                // A null or empty first page shows the empty view, and load-more is turned off
                // because there is no item to page from.
                if (list == null || list.size() == 0) {
                    mView.showEmptyView();
                    mView.enableLoadingMoreView(false);
                } else {
                    if (force) {
                        mView.showLoadingView(false);
                    }
                    // With a page size of 50, a page of 50 items enables load-more and a page of
                    // 49 disables it, since a short page means the end was reached.
                    if (list.size() >= mApi.getPageSize()) {
                        mView.enableLoadingMoreView(true);
                    } else {
                        mView.enableLoadingMoreView(false);
                    }
                    // false replaces the list contents rather than appending.
                    mView.setListData(list, false);
                }
            }

            @Override
            public void onFailed(String reason) {
                // A failed forced load shows the error and stops paging; a failed refresh only
                // drops the indicator and keeps the current items.
                if (force) {
                    mView.showLoadingError(reason);
                    mView.enableLoadingMoreView(false);
                } else {
                    mView.showRefreshView(false);
                }
            }
        });
    }

    @Override
    public void loadNextPage(@NonNull String lastId) {
        mApi.loadNextPageData(lastId, new NewestApi.LoadCallback() {
            @Override
            public void onSuccess(@Nullable List<NewestVO> list) {
                // The load-more indicator is ended first on every outcome, before the result is
                // looked at.
                mView.onLoadingMoreFinish();
                if (list == null || list.size() == 0) {
                    mView.enableLoadingMoreView(false);
                } else {
                    if (list.size() >= mApi.getPageSize()) {
                        mView.enableLoadingMoreView(true);
                    } else {
                        mView.enableLoadingMoreView(false);
                    }
                    // true appends the page to the items already shown.
                    mView.setListData(list, true);
                }
            }

            @Override
            public void onFailed(String reason) {
                mView.onLoadingMoreFinish();
                mView.showLoadingMoreError(reason);
            }
        });
    }

    @Override
    public void retryLoadingFirstPage() {
        // A retry takes the forced path, so the full loading view replaces the error.
        loadFirstPage(true);
    }

    @Override
    public void retryLoadingMoreCurrentPage() {

    }

    @Override
    public void openComicSerialDetail(@NonNull String id) {
        mView.showComicSerialPage(id);
    }

    @Override
    public void openComicDramaSerialDetail(@NonNull String id) {
        mView.showComicDramaSerialPage(id);
    }
}
