/*
 * Drives the featured home screen with two chained requests. It shows a loading indicator and
 * fetches the banner header through FeaturedApi, and it asks for the first page of featured items
 * only after a non-null header has been bound. Each outcome is reported back through
 * FeaturedContract.View calls. The force flag is carried into both callbacks and decides which
 * indicator is hidden and whether a new-item count is shown.
 */
package com.evneren.gugu.modules.home.featured;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.featured.data.FeaturedApi;
import com.evneren.gugu.modules.home.featured.data.FeaturedHeader;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;

import java.util.List;

public class FeaturedPresenter implements FeaturedContract.Presenter {
    private final FeaturedContract.View mView;
    private final FeaturedApi mApi;

    public FeaturedPresenter(FeaturedContract.View mView, FeaturedApi api) {
        this.mView = mView;
        mApi = api;
    }

    /**
     * force picks the full-screen loading view over the pull-to-refresh view, and the same choice
     * is made again in the callbacks so the indicator that was shown is the one hidden.
     */
    @Override
    public void loadFirstPage(final boolean force) {
        if (force) {
            mView.showForceLoadingView(true);
        } else {
            mView.showRefreshView(true);
        }

        // 加载首页的Banner数据
        mApi.getBanners(new FeaturedApi.BannerCallback() {
            @Override
            public void onBannerDataReceived(@Nullable FeaturedHeader headerData) {
                if (force) {
                    mView.showForceLoadingView(false);
                } else {
                    mView.showRefreshView(false);
                }
                // A null header is treated as a failure, so the item list is never requested and
                // only the error is shown.
                if (headerData == null) {
                    mView.showForceLoadingError("No banner Data");
                } else {
                    mView.bindHeaderData(headerData);
                    // This is the only place items are requested, after the header is bound and
                    // with firstPage set to true.
                    loadFeaturedData(force, true);
                }
            }

            @Override
            public void onBannerFailed(@NonNull String message) {
                // On a forced load the loading view is not hidden here; only the error and the
                // load-more switch follow.
                if (!force) {
                    mView.showRefreshView(false);
                }
                mView.showForceLoadingError(message);
                mView.enableLoadingMoreView(false);
            }
        });

    }

    private void loadFeaturedData(final boolean force, boolean firstPage) {
        mApi.getFeatureItems(firstPage, new FeaturedApi.FeaturesCallback() {
            @Override
            public void onFeatureListReceived(@Nullable List<FeaturedItem> items,
                                              boolean showRefesh,
                                              int newArtNumbers) {
                // A null list and an empty list are handled alike: an error is shown and loading
                // more is turned off.
                if (items == null || items.size() == 0) {
                    mView.showForceLoadingError("empty data");
                    mView.enableLoadingMoreView(false);
                } else {
                    mView.showForceLoadingView(false);
                    // The new-item count comes from the server's content_new value and is shown
                    // only on a refresh, never on a forced load.
                    if (!force) {
                        mView.showNewFeaturedItemNotify(newArtNumbers);
                    }
                    mView.bindFeaturedItemData(false, items);
                    // showRefesh alone decides whether loading more is enabled after a non-empty
                    // page.
                    mView.enableLoadingMoreView(showRefesh);
                }
            }

            @Override
            public void onFeatureFailed(@NonNull String message) {
                mView.showForceLoadingError(message);
                mView.enableLoadingMoreView(false);
            }
        });

    }

    @Override
    public void reloadCurrentPage() {
    }

    @Override
    public void openMoreChannelPage() {
        mView.showMoreChannelPage();
    }
}
