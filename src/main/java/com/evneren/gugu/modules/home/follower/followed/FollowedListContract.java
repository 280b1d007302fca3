package com.evneren.gugu.modules.home.follower.followed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;

import java.util.List;

/**
 * Contract for the followed list. View renders list state and navigation. Presenter loads pages,
 * sends comments and changes subscriptions.
 */
public interface FollowedListContract {
    /**
     * Calls the presenter makes on the list screen. bindListData and showLoadingMoreError take
     * non-null values.
     */
    interface View {
        /**
         * 展示刷新视图
         *
         * @param isShow is show
         */
        void showRefreshView(boolean isShow);

        /**
         * 展示加载视图
         *
         * @param isShow is show
         */
        void showLoadingView(boolean isShow);

        /**
         * 绑定数据
         *
         * @param items   数据对象
         * @param hasMore is hasMore
         */
        void bindListData(@NonNull List<FollowedListFragment.ItemData> items, boolean hasMore);

        /**
         * 显示空数据视图
         */
        void showEmptyView();

        /**
         * 加载更多失败
         *
         * @param reason 错误信息
         */
        void showLoadingMoreError(@NonNull String reason);

        /**
         * 关闭加载更多视图
         */
        void onLoadingMoreFinish();

        /**
         * 跳转到登录页
         */
        void showLoginPage();

        /**
         * 显示评论窗口
         *
         * @param isDrama isDrama
         */
        void showCommentRequestDialog(boolean isDrama);

        /**
         * 通知评论结果
         *
         * @param success success
         * @param message message
         */
        void notifyCommentResult(boolean success, @Nullable String message);

        /**
         * 获取使用该分页的Activity宿主
         *
         * @return return base activity
         */
        BaseActivity getHostActivity();

        /**
         * 是否启动加载更多视图
         *
         * @param enable enable
         */
        void enableLoadingMoreView(boolean enable);

        /**
         * 展示频道详情
         *
         * @param channelId channelId
         */
        void showChannelDetailPage(@NonNull String channelId);

        /**
         * 获取显示类型
         *
         * @return return show type
         */
        int getShowType();
    }

    /**
     * Actions the list screen asks for. loadFirstPageRecommend takes a refresh flag, while
     * next-page loading and retry take none.
     */
    interface Presenter {

        /**
         * 提交祝贺/评论
         *
         * @param subscribeArt subscribeArt
         * @param content    content
         */
        void sendCongratulationCommend(@NonNull SubscribeArt subscribeArt, @NonNull String content);

        /**
         * 加载首页列表
         *
         * @param isRefresh is refresh
         */
        void loadFirstPageRecommend(boolean isRefresh);

        /**
         * 加载下一页列表
         */
        void loadNextPageRecommend();

        /**
         * 重试加载更多
         */
        void retryLoadingMoreCurrentPage();

        /**
         * 打开频道页
         *
         * @param channelId 频道ID
         */
        void openChannelDetail(@NonNull String channelId);

        /**
         * Comics and dramas use separate subscribe calls. artId must be non-null.
         */
        void subscribeComic(@NonNull String artId);

        void subscribeDrama(@NonNull String artId);

        /**
         * Unsubscribe counterparts of the two subscribe calls, with the same non-null artId rule.
         */
        void unSubscribeComic(@NonNull String artId);

        void unSubscribeDrama(@NonNull String artId);

    }
}
