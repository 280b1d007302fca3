package com.evneren.gugu.modules.character.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of character bitmaps; maxSize is a budget in bytes.
 */
public class BitmapMemCache extends LruCache<String, Bitmap> {

    public BitmapMemCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
