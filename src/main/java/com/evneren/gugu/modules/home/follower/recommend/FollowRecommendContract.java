/*
 * Defines the MVP pair for the follow-recommendation screen. The Presenter loads the
 * recommendation list and performs subscribe or follow actions. It then drives the View through
 * show/hide toggles, list updates and per-item follow-state updates. The View also exposes its
 * host activity, which the presenter uses to tie its Rx subscriptions to that activity's
 * lifecycle.
 */
package com.evneren.gugu.modules.home.follower.recommend;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.base.BaseActivity;

import java.util.List;

public interface FollowRecommendContract {
    interface View {

        /**
         * Implementations must return a live activity, since the presenter calls bindToLifecycle
         * on it for every request.
         */
        BaseActivity getHostActivity();

        /**
         * 显示网络错误
         */
        void showLoadingError(@NonNull String message);

        /**
         * 显示loading加载
         */
        void showLoadingView(boolean is);

        /**
         * 显示刷新的加载
         */
        void showRefreshView(boolean is);

        /**
         * 显示空白页
         */
        void showEmptyView(boolean is);

        void enableLoadingMoreView(boolean enable);

        /**
         * 显示加载更多错误
         */
        void showLoadingMoreError(@NonNull String message);

        /**
         * 显示登录页
         */
        void showLoginPage();

        /**
         * 显示Bottom
         */
        void showBottomView(boolean is);

        void setListData(@NonNull List<Object> data, boolean is);

        void onLoadingMoreFinish();

        /**
         * Updates a single item's followed flag by its serial id, so one card can change without
         * reloading the list.
         */
        void updateArtFollowState(@NonNull String serialId, boolean isFollow);

        /**
         * The channel counterpart of updateArtFollowState, keyed by channel id.
         */
        void updateChannelFollowState(@NonNull String channelId, boolean isFollow);
    }

    interface Presenter {
        /**
         * 在线获取作品数据
         * @param isRefresh
         */
        void loadFirstPageRecommend(boolean isRefresh);

        void loadNextPageRecommend();

        void retryLoadingFirstPage();

        void retryLoadingMoreCurrentPage();

        /**
         * Adjusts a running follow count by one in either direction; the presenter uses that count
         * to decide whether the bottom view is shown.
         */
        void updateFollowCount(boolean isAdd);

        void subscribeComic(@NonNull String comicSerialId);

        void unSubscribeComic(@NonNull String comicSerialId);

        void subscribeDrama(@NonNull String dramaSerialId);

        void unSubscribeDrama(@NonNull String dramaSerialId);

        void subscribeMovie(@NonNull String movieSerialId);

        void unSubscribeMovie(@NonNull String movieSerialId);

        void followChannel(@NonNull String channelId);

        void unFollowChannel(@NonNull String channelId);
    }
}
