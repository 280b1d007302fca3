/*
 * Static global holder for the ApiProvider and the optional server error-code handler, both set by
 * init. init must run first: before it, getApiProvider returns null and setBaseApi fails with
 * NullPointerException.
 */
package com.evneren.lib.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Description： 仓库层 全局配置 入口
 */

public final class DataLayer {
    private static ApiProvider sApiProvider;
    private static OnGlobalErrorCodeHandler errorCodeHandler;

    private DataLayer() {
    }

    public static void init(@NonNull ApiProviderFactory apiProviderFactory,
                            @Nullable OnGlobalErrorCodeHandler onGlobalErrorCodeHandler) {
        // Each call replaces both values, so a later init drops the previous provider and handler.
        sApiProvider = apiProviderFactory.createApiProvider();
        errorCodeHandler = onGlobalErrorCodeHandler;
    }

    @Nullable
    public static OnGlobalErrorCodeHandler getGlobalErrorCodeHandler() {
        return errorCodeHandler;
    }

    @NonNull
    public static ApiProvider getApiProvider() {
        return sApiProvider;
    }

    public static void setBaseApi(String baseApi) {
        sApiProvider.setBaseApi(baseApi);
    }

    public interface OnGlobalErrorCodeHandler {
        /** 处理全局的服务器的错误码
         * @param errorCode 错误码
         * @param errorMessage 错误信息
         */
        boolean onGlobalErrorCodeHandle(String errorCode, String errorMessage);
    }
}
