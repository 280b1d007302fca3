/*
 * Declares the asynchronous data source for the featured screen. Each fetch reports its result
 * through its own callback, either as received data or as a failure message, and getPageSize gives
 * the page length.
 */
package com.evneren.gugu.modules.home.featured.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface FeaturedApi {
    void getBanners(@NonNull BannerCallback callback);
    void getFeatureItems(boolean firstPage, @NonNull FeaturesCallback callback);

    int getPageSize();

    interface BannerCallback {
        void onBannerDataReceived(@Nullable FeaturedHeader headerData);

        void onBannerFailed(@NonNull String message);
    }

    interface FeaturesCallback {
        void onFeatureListReceived(@Nullable List<FeaturedItem> items,
                                   boolean showRefesh,
                                   int newArtNumbers);
        void onFeatureFailed(@NonNull String message);
    }
}
