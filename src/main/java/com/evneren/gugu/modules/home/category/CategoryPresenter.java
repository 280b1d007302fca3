/*
 * Drives the category view from a CategoryApi. A first load sends the header request and the first
 * list page request at once without waiting on either, so their callbacks can arrive in either
 * order. A missing result or a failure from either request shows the load error and turns off
 * load-more. Later pages are appended, and each outcome ends the load-more state.
 */
package com.evneren.gugu.modules.home.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.home.category.data.CategoryApi;
import com.evneren.gugu.modules.home.category.data.TopCategory;

import java.util.List;

class CategoryPresenter implements CategoryContract.Presenter {

    private final CategoryContract.View mView;
    private final CategoryApi mApi;

    CategoryPresenter(@NonNull CategoryContract.View view, @NonNull CategoryApi api) {
        mView = view;
        mApi = api;
    }

    @Override
    public void loadFirstPageItem(boolean showLoading) {
        if(showLoading) {
            // Within this class, only the header callback clears this loading view.
            mView.showLoadingView(true);
        }
        mApi.getTopCategory(new CategoryApi.TopCategoryCallback() {

            @Override
            public void onTopCategoryReceived(@Nullable TopCategory topCategory) {
                // A null header is handled like onFailed.
                if(topCategory != null) {
                    mView.showLoadingView(false);
                    mView.bindHeader(topCategory);
                } else {
                    mView.showLoadingError("error");
                    mView.enableLoadingMoreView(false);
                }
            }

            @Override
            public void onFailed(@NonNull String error) {
                mView.showLoadingError(error);
                mView.enableLoadingMoreView(false);
            }
        });
        // Runs right after the header request is sent, not after it returns.
        loadCategoryItem(true);
    }

    @Override
    public void loadNextPageItem() {
        loadCategoryItem(false);
    }

    @Override
    public void openRankListPage(@NonNull Category category) {
        mView.showRankListPage(category);
    }

    @Override
    public void openComicListPage(@NonNull Category category) {
        mView.showComicListPage(category);
    }

    private void loadCategoryItem(boolean isFirstPage) {
        if (isFirstPage) {
            mApi.getCategoryFirstPage(new CategoryApi.ListCallback() {
                @Override
                public void onListSuccess(@Nullable List<Category> data) {
                    if (data == null) {
                        mView.showLoadingError("error");
                        mView.enableLoadingMoreView(false);
                        return;
                    }
                    mView.bindData(false, data);
                    // An empty first page disables load-more; any items keep it enabled.
                    mView.enableLoadingMoreView(data.size() > 0);
                }

                @Override
                public void onFailed(@NonNull String error) {
                    mView.showLoadingError(error);
                    mView.enableLoadingMoreView(false);
                }
            });
        } else {
            mApi.getCategoryNextPage(new CategoryApi.ListCallback() {

                @Override
                public void onListSuccess(@Nullable List<Category> data) {
                    if (data != null) {
                        mView.bindData(true, data);
                    }
                    // A null or empty page stops further paging: a page of 0 items turns load-more
                    // off, while a page of 12 leaves it on.
                    mView.enableLoadingMoreView(data != null && data.size() > 0);
                    // Called in every outcome so the adapter leaves its loading-more state.
                    mView.onLoadingMoreFinish();
                }

                @Override
                public void onFailed(@NonNull String error) {
                    // A failed page leaves the load-more setting as it was.
                    mView.showLoadingMoreError(error);
                    mView.onLoadingMoreFinish();
                }
            });
        }
    }
}
