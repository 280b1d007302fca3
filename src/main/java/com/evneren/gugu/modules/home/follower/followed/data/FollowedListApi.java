/*
 * Declares a paged loading contract for FollowedVO items: callers request the first page, then
 * further pages, and results or an error message come back through LoadCallback.
 */
package com.evneren.gugu.modules.home.follower.followed.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 关注的人列表的数据接口
 */
@Deprecated
public interface FollowedListApi {
    int getPageSize();

    void loadFirstPageData(@NonNull LoadCallback callback);

    void loadNextPageData(@NonNull LoadCallback callback);

    interface LoadCallback {
        void onFailed(String errMsg);

        void onSuccess(@Nullable List<FollowedVO> dataList);
    }
}
