/*
 * Declares the View and Presenter interfaces for the featured home page. The presenter handles
 * page loading and the channel request, and the view shows loading states, the header, item
 * batches, errors and notices.
 */
package com.evneren.gugu.modules.home.featured;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.featured.data.FeaturedHeader;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;

import java.util.List;

public interface FeaturedContract {
    interface View {
        void showRefreshView(boolean isShow);
        void showForceLoadingView(boolean isShow);
        void bindHeaderData(@NonNull FeaturedHeader data);
        /**
         * Each batch of items arrives with its own end flag, separate from the
         * enableLoadingMoreView switch.
         */
        void bindFeaturedItemData(boolean isEnd, @NonNull List<FeaturedItem> data);
        void showNewFeaturedItemNotify(int newWorksCount);
        void showForceLoadingError(@NonNull String errorInfo);
        void enableLoadingMoreView(boolean isEnable);
        void showMoreChannelPage();
    }

    interface Presenter {
        void loadFirstPage(boolean isForce);
        void reloadCurrentPage();
        void openMoreChannelPage();
    }
}
