package com.evneren.gugu.modules.home.newest;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.newest.data.NewestVO;

import java.util.List;

/**
 * Contract between the newest-works list screen and its presenter.
 */
public interface NewestContract {
    /**
     * setListData with loadMore false replaces the list, and with true appends to it.
     * updateTimeIndicator labels the list by the age of the given item.
     */
    interface View {
        Context getContext();

        /**
         * 显示或隐藏下拉刷新
         * @param enable true 显示 false 隐藏
         */
        void showRefreshView(boolean enable);

        /**
         * 显示页面加载进度
         * @param enable true 显示 false 隐藏
         */
        void showLoadingView(boolean enable);

        /**
         * 显示页面错误布局
         * @param tips 错误信息提示
         */
        void showLoadingError(@NonNull String tips);

        /**
         * 显示无数据布局
         */
        void showEmptyView();

        /**
         * 是否允许底部加载更多提示栏响应数据更新
         * 如显示错误信息或加载更多
         * @param enable true 显示 false 隐藏
         */
        void enableLoadingMoreView(boolean enable);

        /**
         * 完成加载更多，隐藏底部加载更多提示栏
         */
        void onLoadingMoreFinish();

        /**
         * 显示加载更多的错误信息
         * @param tips 错误信息提示
         */
        void showLoadingMoreError(@NonNull String tips);

        /**
         * 设置列表数据
         * @param data 列表数据
         * @param loadMore 加载更多
         */
        void setListData(@NonNull List<NewestVO> data, boolean loadMore);

        /**
         * 显示漫画连载页
         * @param serialId 连载 id
         */
        void showComicSerialPage(@NonNull String serialId);

        /**
         * 显示漫剧连载页
         * @param dramaSerialId 连载 id
         */
        void showComicDramaSerialPage(@NonNull String dramaSerialId);

        /**
         * 更新列表时间指示器
         * @param data 列表数据
         */
        void updateTimeIndicator(@NonNull NewestVO data);
    }

    /**
     * loadFirstPage receives true from the first fetch and the retry click, and false from
     * pull-to-refresh. The fragment passes the last item's timestamp, as a string, as the
     * loadNextPage score.
     */
    interface Presenter {
        /**
         * 重新加载第一页数据
         */
        void retryLoadingFirstPage();

        /**
         * 加载第一页数据
         */
        void loadFirstPage(boolean fromLocal);

        /**
         * 重新加载当前页数据
         */
        void retryLoadingMoreCurrentPage();

        /**
         * 加载下一页
         * @param score 请求分数
         */
        void loadNextPage(@NonNull String score);

        /**
         * 打开连载详情
         * @param serialId 连载 id
         */
        void openComicSerialDetail(@NonNull String serialId);

        /**
         * 打开漫剧连载详情
         * @param dramaSerialId 漫剧连载 id
         */
        void openComicDramaSerialDetail(@NonNull String dramaSerialId);
    }
}
