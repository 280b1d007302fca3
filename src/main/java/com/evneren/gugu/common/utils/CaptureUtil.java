package com.evneren.gugu.common.utils;

import android.os.Environment;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.CaptureUtil}, plus the free-space check
 * made before taking a photo.
 */
public class CaptureUtil extends com.evneren.gugu.utils.CaptureUtil {
    /**
     * Space a photo needs on the storage, in bytes.
     */
    private static final long MIN_FREE_SIZE = 10L * 1024 * 1024;

    /**
     * Whether the external storage is mounted and has room for a photo.
     */
    public static boolean getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SIZE;
    }
}
