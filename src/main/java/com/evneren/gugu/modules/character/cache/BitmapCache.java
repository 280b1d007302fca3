/*
 * Lazily created, process-wide IBitmapCache singleton that owns a memory cache sized from the
 * runtime's free memory at the moment of first use.
 */
package com.evneren.gugu.modules.character.cache;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import io.reactivex.Observable;

public class BitmapCache implements IBitmapCache {

    private static BitmapCache sBitmapCache = null;
    private BitmapMemCache memCache;

    public static BitmapCache getCache() {
        // Double-checked creation: the class lock is taken only while no instance exists yet.
        if (sBitmapCache == null) {
            synchronized (BitmapCache.class) {
                if (sBitmapCache == null) {
                    sBitmapCache = new BitmapCache();
                }
            }
        }
        return sBitmapCache;
    }

    private BitmapCache() {
        // The size is an eighth of the memory currently free, for example 64 MiB free gives
        // 8388608.
        memCache = new BitmapMemCache((int) (Runtime.getRuntime().freeMemory() / 8L));
    }

    @Override
    public Observable<Bitmap> getBitmapFromRes(@DrawableRes int drawableRes) {
        return null;
    }

    @Override
    public Observable<Bitmap> getBitmapFromRes(@DrawableRes int drawableRes, int width, int height) {
        return null;
    }

    @Override
    public Observable<Bitmap> getBitmapFromUrl(String url, int width, int height) {
        return null;
    }
}
