/*
 * Fresco postprocessor that fills a bitmap of a fixed size by repeating the source image down its
 * height, each copy scaled to the full target width.
 */
package com.evneren.gugu.modules.home.recommend.special.detail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.evneren.lib.core.app.DisplayUtils;

class TileModeRepeatPostprocessor extends BasePostprocessor {

    private final Uri uri;
    private final int width, height;

    /**
     * A non-positive width or height, as from an unmeasured view, falls back to the screen width
     * or to the screen height minus the status bar.
     */
    TileModeRepeatPostprocessor(Uri uri, int width, int height) {
        this.uri = uri;
        if (width > 0) {
            this.width = width;
        } else {
            this.width = DisplayUtils.getWidthPixels();
        }
        if (height > 0) {
            this.height = height;
        } else {
            this.height = DisplayUtils.getHeightPixels() - DisplayUtils.getStatusHeightPx();
        }
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> bitmapReference = bitmapFactory.createBitmap(width, height);
        try {
            Bitmap destBitmap = bitmapReference.get();
            Canvas canvas = new Canvas(destBitmap);
            int scrollY = 0;
            // Tile height is width × source height / source width in integer math; for a 100×50
            // source and width 1080 it is 540, so a height of 1920 gets tiles at 0, 540, 1080 and
            // 1620, with the last clipped by the bitmap edge.
            while (scrollY < height) {
                Rect srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Rect dstRect = new Rect(0, scrollY, width, width * sourceBitmap.getHeight() / sourceBitmap.getWidth() + scrollY);
                canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);
                scrollY += width * sourceBitmap.getHeight() / sourceBitmap.getWidth();
            }
            // A clone goes back to the caller, and the finally block closes this method's own
            // reference.
            return CloseableReference.cloneOrNull(bitmapReference);
        } finally {
            CloseableReference.closeSafely(bitmapReference);
        }
    }

    @Nullable
    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Keyed by URI alone, so Fresco caches processed results per image address.
        return new SimpleCacheKey(String.valueOf(uri));
    }

    @Override
    public String getName() {
        return "tilemode_repeat_processor";
    }
}
