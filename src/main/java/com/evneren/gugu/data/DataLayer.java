package com.evneren.gugu.data;

import com.evneren.gugu.BuildConfig;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.data.remote.GuguRetrofitUtil;
import com.evneren.lib.data.retrofit.RetrofitApiProviderFactory;

import java.io.File;

/**
 * Entry of the app's data layer: sets up the shared api provider of {@link com.evneren.lib.data.DataLayer}
 * once, and follows changes of the api address and of the storage folders.
 */
public class DataLayer {
    private static File cacheDir;
    private static File storageDir;

    /**
     * Sets the data layer up against baseUrl unless it already is.
     */
    public static void ensure(String baseUrl, OnGlobalErrorCodeHandler handler) {
        if (com.evneren.lib.data.DataLayer.getApiProvider() == null) {
            com.evneren.lib.data.DataLayer.init(new RetrofitApiProviderFactory(GuguRetrofitUtil.newRetrofitConfig(
                    baseUrl, ChannelUtil.getCurrentChannel(), BuildConfig.SUB_VERSION_CODE)), handler);
        }
    }

    public static void changeBaseUrl(String baseUrl) {
        if (com.evneren.lib.data.DataLayer.getApiProvider() != null) {
            com.evneren.lib.data.DataLayer.setBaseApi(baseUrl);
        }
    }

    public static void changeStorageDir(File newCacheDir, File newStorageDir) {
        cacheDir = newCacheDir;
        storageDir = newStorageDir;
    }

    public interface OnGlobalErrorCodeHandler extends com.evneren.lib.data.DataLayer.OnGlobalErrorCodeHandler {
    }
}
