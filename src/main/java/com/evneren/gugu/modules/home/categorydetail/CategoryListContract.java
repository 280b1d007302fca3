/*
 * View–presenter contract for a paged list of category works. The presenter loads the first and
 * next pages for a tag, tab and filter, and the view shows loading, empty and error states, binds
 * items, and opens comic, drama or movie detail pages.
 */
package com.evneren.gugu.modules.home.categorydetail;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.categorydetail.data.CategoryComic;

import java.util.List;

public interface CategoryListContract {
    interface View {
        void showLoadingView(boolean visible);

        void showLoadingEmpty();

        void showLoadingError(@NonNull String message);

        void enableLoadingMoreView(boolean enable);

        void showLoadingMoreError(@NonNull String message);

        void onLoadingMoreFinish();

        /**
         * With append false the current items are replaced; with true the new items are added
         * after them.
         */
        void bindData(boolean append, @NonNull List<CategoryComic> items);

        void showComicDetailPage(@NonNull String workId);

        void showDramaDetailPage(@NonNull String workId);

        void showMovieDetailPage(@NonNull String workId);
    }

    interface Presenter {
        void loadFirstPageItem(boolean showLoading, String tagId, int tabId, int filterId);

        void loadNextPageItem(String tagId, int tabId, int filterId);

        void openComicDetailPage(@NonNull String workId);

        void openDramaDetailPage(@NonNull String workId);

        void openMovieDetailPage(@NonNull String workId);
    }
}
