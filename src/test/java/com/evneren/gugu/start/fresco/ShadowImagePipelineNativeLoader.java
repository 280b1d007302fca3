package com.evneren.gugu.start.fresco;

import com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host loads none of Fresco's native libraries (a device loads libimagepipeline.so from its APK; the AAR holds
 * Android builds only): the image pipeline's native calls are answered in Java by the other shadows of this package.
 */
@Implements(ImagePipelineNativeLoader.class)
public class ShadowImagePipelineNativeLoader {
    @Implementation
    protected static void load() {
    }
}
