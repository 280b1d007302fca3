/*
 * Asynchronous source of newest-content pages: the first page, or the page after a cursor id,
 * delivered through LoadCallback, with getPageSize giving the size of a full page.
 */
package com.evneren.gugu.modules.home.newest.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface NewestApi {
    void loadFirstPageData(@NonNull LoadCallback callback);

    void loadNextPageData(@NonNull String lastId, @NonNull LoadCallback callback);

    int getPageSize();

    interface LoadCallback {
        void onSuccess(@Nullable List<NewestVO> list);

        void onFailed(String message);
    }
}
