/*
 * Declares one call that loads the hot-search keyword list and hands the strings to a callback
 * that may be null.
 */
package com.evneren.gugu.modules.home.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.interfaces.IListCallback;

/**
 * 热搜搜索
 */

public interface ISearchHotApi {
    void loadSearchHot(@Nullable IListCallback<String> callback);
}
