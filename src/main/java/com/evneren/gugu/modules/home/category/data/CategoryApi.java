/*
 * Asynchronous contract for loading a top category list and a paged category list. Results and
 * errors come back through one of two callback interfaces, each with a success method and an
 * onFailed method that takes a message.
 */
package com.evneren.gugu.modules.home.category.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface CategoryApi {
    void getTopCategory(@NonNull TopCategoryCallback callback);

    void getCategoryFirstPage(@NonNull ListCallback callback);

    void getCategoryNextPage(@NonNull ListCallback callback);

    int getPageSize();

    interface ListCallback {
        void onListSuccess(@Nullable List<Category> items);

        void onFailed(@NonNull String message);
    }

    interface TopCategoryCallback {
        void onTopCategoryReceived(@Nullable TopCategory topCategory);

        void onFailed(@NonNull String message);
    }
}
