package com.evneren.gugu.start.fresco;

import com.facebook.imagepipeline.nativecode.NativeImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native JPEG transcoder (libjpeg-turbo; every JPEG fetched from the network passes through it to be
 * resized or rotated) stood in for on the host by the pipeline's own Java transcoder, which does that work with
 * BitmapFactory and Bitmap.compress.
 */
@Implements(NativeImageTranscoderFactory.class)
public class ShadowNativeImageTranscoderFactory {
    @Implementation
    protected static ImageTranscoderFactory getNativeImageTranscoderFactory(int maxBitmapSize, boolean useDownSamplingRatio) {
        return new SimpleImageTranscoderFactory(maxBitmapSize);
    }
}
