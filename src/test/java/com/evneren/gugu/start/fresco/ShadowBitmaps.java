package com.evneren.gugu.start.fresco;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Fresco's native bitmap copy (a postprocessor's copy of the decoded image) in Java on the host: the source's pixel
 * bytes, row by row, into the destination of the same size and config.
 */
@Implements(Bitmaps.class)
public class ShadowBitmaps {
    @Implementation
    protected static void nativeCopyBitmap(Bitmap destination, int destinationStride, Bitmap source, int sourceStride, int rows) {
        ByteBuffer pixels = ByteBuffer.allocate(sourceStride * rows);
        source.copyPixelsToBuffer(pixels);
        pixels.rewind();
        destination.copyPixelsFromBuffer(pixels);
    }
}
