/*
 * Fresco postprocessor that turns a character image into an avatar by enlarging part of it twofold
 * into a bitmap of the same width and half the height. The cache key is the image URI alone, so
 * two requests for the same URI share one postprocessed bitmap.
 */
package com.evneren.gugu.module.movie.menu.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class CharacterAvatarPostprocessor extends BasePostprocessor {
    @NonNull
    private final Uri uri;

    public CharacterAvatarPostprocessor(@NonNull Uri uri) {
        super();
        this.uri = uri;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> outputRef = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight() / 2);
        try {
            Bitmap targetBitmap = outputRef.get();
            Canvas canvas = new Canvas(targetBitmap);
            Matrix matrix = new Matrix();
            // Scaling by 2 about (w/2, h/4) shows the source region from w/4 to 3w/4 across and
            // from h/8 to 3h/8 down. For a 100x200 source, the 100x100 output holds source pixels
            // 25 to 75 in both directions.
            matrix.postScale(2f, 2f, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 4);
            canvas.drawBitmap(sourceBitmap, matrix, new Paint());
            // The clone is returned to the caller while the finally block closes the local
            // reference, so the bitmap stays alive only through the clone.
            return CloseableReference.cloneOrNull(outputRef);
        } finally {
            CloseableReference.closeSafely(outputRef);
        }
    }

    @Nullable
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(uri.toString());
    }

    @Override
    public String getName() {
        return "character_avatar_processor";
    }
}
