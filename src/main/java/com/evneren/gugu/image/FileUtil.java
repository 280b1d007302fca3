package com.evneren.gugu.image;

/**
 * The old name of {@link com.evneren.gugu.common.utils.FileUtil}.
 */
public class FileUtil extends com.evneren.gugu.common.utils.FileUtil {
    /** A folder of that name on external storage, for cached files. */
    public static String getSDCardCachePath(String name) {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + name;
    }
}
