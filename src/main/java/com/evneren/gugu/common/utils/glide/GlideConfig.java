/*
 * Configures Glide through the GlideModule hook: applyOptions puts the disk cache in the directory
 * from FileUtil.getGlideCacheDir, and registerComponents adds nothing to the defaults.
 */
package com.evneren.gugu.common.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.evneren.gugu.data.center.FileUtil;

public class GlideConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250 * 1024 * 1024 caps the cache at 262,144,000 bytes (250 MiB).
        builder.setDiskCache(new DiskLruCacheFactory(FileUtil.getGlideCacheDir().getAbsolutePath(), 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
