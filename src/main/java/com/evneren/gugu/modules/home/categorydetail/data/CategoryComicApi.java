package com.evneren.gugu.modules.home.categorydetail.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Both implementations keep paging state per instance, so getComicListNextPage follows
 * getComicListFirstPage on the same object.
 */
public interface CategoryComicApi {

    /**
     * Number of items requested per page.
     */
    int getPageSize();

    /**
     * 获取分类作品列表第一页
     * @param classifyId        分类id
     * @param reqType           请求类型 1人气 2最新
     * @param filterId          作品类型筛选
     * @param callback 请求回调
     */
    void getComicListFirstPage(String classifyId, int reqType, int filterId, @NonNull ListCallback callback);

    /**
     * 获取分类作品列表下一页
     *
     * @param classifyId        分类id
     * @param reqType           请求类型 1人气 2最新
     * @param filterId          作品类型筛选
     * @param callback 请求回调
     */
    void getComicListNextPage(String classifyId, int reqType, int filterId, @NonNull ListCallback callback);

    interface ListCallback {
        /**
         * The list may be null.
         */
        void onSuccess(@Nullable List<CategoryComic> comicList);
        void onFailed(@NonNull String errorMsg);
    }
}
