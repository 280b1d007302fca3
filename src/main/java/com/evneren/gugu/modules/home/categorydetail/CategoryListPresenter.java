/*
 * Fetches category works page by page from a CategoryComicApi and turns each result into view
 * calls. The first page either shows the empty state, or replaces the list and enables load-more.
 * Later pages append, and load-more stays on only while a page returns items, so an empty page
 * ends paging.
 */
package com.evneren.gugu.modules.home.categorydetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.categorydetail.data.CategoryComic;
import com.evneren.gugu.modules.home.categorydetail.data.CategoryComicApi;

import java.util.List;

public class CategoryListPresenter implements CategoryListContract.Presenter {
    private final CategoryComicApi mApi;
    private final CategoryListContract.View mView;

    public CategoryListPresenter(@NonNull CategoryListContract.View view,
                                 @NonNull CategoryComicApi api) {
        mView = view;
        mApi = api;
    }

    @Override
    public void loadFirstPageItem(boolean showLoading, String tagId, int tabId, int filterId) {
        if (showLoading) {
            mView.showLoadingView(true);
        }
        mApi.getComicListFirstPage(tagId, tabId, filterId,
                new CategoryComicApi.ListCallback() {
                    @Override
                    public void onSuccess(@Nullable List<CategoryComic> items) {
                        // Null and empty lists both lead to the empty state.
                        if (items == null ||
                                items.size() == 0) {
                            mView.showLoadingEmpty();
                        } else {
                            mView.showLoadingView(false);
                            mView.bindData(false, items);
                            // The list is non-empty in this branch, so this always enables
                            // load-more.
                            mView.enableLoadingMoreView(items.size() > 0);
                        }
                    }

                    @Override
                    public void onFailed(@NonNull String message) {
                        // A failed first page shows the error state, whose retry in the view
                        // reloads the first page, and turns off load-more.
                        mView.showLoadingError(message);
                        mView.enableLoadingMoreView(false);
                    }
                });
    }

    @Override
    public void loadNextPageItem(String tagId, int tabId, int filterId) {
        mApi.getComicListNextPage(tagId, tabId, filterId,
                new CategoryComicApi.ListCallback() {
                    @Override
                    public void onSuccess(@Nullable List<CategoryComic> items) {
                        // A null page binds nothing. Example: a 5-item page is appended and keeps
                        // load-more on; a 0-item or null page turns it off.
                        if (items != null) {
                            mView.bindData(true, items);
                        }
                        mView.enableLoadingMoreView(!(items == null || items.size() <= 0));
                        // Called after every next-page result, just as after every failure, so the
                        // view can end its loading-more state.
                        mView.onLoadingMoreFinish();
                    }

                    @Override
                    public void onFailed(@NonNull String message) {
                        mView.showLoadingMoreError(message);
                        mView.enableLoadingMoreView(false);
                        mView.onLoadingMoreFinish();
                    }
                });
    }

    /**
     * Detail navigation goes straight to the view; the presenter adds no logic of its own.
     */
    @Override
    public void openComicDetailPage(@NonNull String workId) {
        mView.showComicDetailPage(workId);
    }

    @Override
    public void openDramaDetailPage(@NonNull String workId) {
        mView.showDramaDetailPage(workId);
    }

    @Override
    public void openMovieDetailPage(@NonNull String workId) {
        mView.showMovieDetailPage(workId);
    }
}
