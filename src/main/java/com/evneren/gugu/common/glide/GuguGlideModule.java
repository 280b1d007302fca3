package com.evneren.gugu.common.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.evneren.gugu.data.center.FileUtil;

/**
 * Glide module that keeps the disk cache in the app's Glide cache directory with an explicit size.
 */
@GlideModule
public class GuguGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in an int.
        int cacheSize250MegaBytes = 250 * 1024 * 1024;
        // Replaces Glide's default disk cache location with FileUtil's Glide directory.
        builder.setDiskCache(
                new DiskLruCacheFactory(FileUtil.getGlideCacheDir().getAbsolutePath(), cacheSize250MegaBytes));
    }
}
