/*
 * Declares the presenter and view roles for the category screen. The presenter loads a header plus
 * paged category lists and routes item taps, and the view renders loading, error, data and
 * navigation.
 */
package com.evneren.gugu.modules.home.category;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.home.category.data.TopCategory;

import java.util.List;

public interface CategoryContract {

    interface Presenter {

        void loadFirstPageItem(boolean showLoading);

        void loadNextPageItem();

        void openRankListPage(@NonNull Category category);

        void openComicListPage(@NonNull Category category);
    }

    interface View {

        void showLoadingView(boolean isLoading);

        void showLoadingEmpty();

        void showLoadingError(@NonNull String error);

        void showLoadingMoreError(@NonNull String error);

        void enableLoadingMoreView(boolean enable);

        void onLoadingMoreFinish();

        void bindHeader(@NonNull TopCategory category);

        /**
         * loadMore true appends data to what is shown; false replaces it.
         */
        void bindData(boolean loadMore, @NonNull List<Category> data);

        void showRankListPage(@NonNull Category category);

        void showComicListPage(@NonNull Category category);
    }
}
