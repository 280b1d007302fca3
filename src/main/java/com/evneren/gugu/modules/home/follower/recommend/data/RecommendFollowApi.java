/*
 * Declares a paged loading contract for the recommended list: getPageSize gives the page length,
 * loadFirstPageData starts from the top, and loadNextPageData continues, with results or an error
 * message returned through LoadCallback.
 */
package com.evneren.gugu.modules.home.follower.recommend.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 加载推荐链接列表的api接口层
 */
@Deprecated
public interface RecommendFollowApi {
    int getPageSize();

    void loadFirstPageData(@NonNull LoadCallback callback);

    void loadNextPageData(@NonNull LoadCallback callback);

    /**
     * 加载列表回调接口
     */
    interface LoadCallback {
        /**
         * 请求失败
         *
         * @param errMsg 错误消息
         */
        void onFailed(String errMsg);

        /**
         * 请求成功
         *
         * @param dataList 数据列表
         */
        void onSuccess(@Nullable List<RecommendFollowVO> dataList);
    }
}
