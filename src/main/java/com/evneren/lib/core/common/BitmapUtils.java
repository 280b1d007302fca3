package com.evneren.lib.core.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;

public class BitmapUtils {

    public static byte[] bitmapToByte(Bitmap bitmap) {
        // MANUAL
    }

    public static Bitmap getBitmapFromAssets(String text, Application application) {
        // MANUAL
    }

    public static ImageSize getImageSize(File file) {
        // MANUAL
    }

    public static Bitmap resetBitmapSize(Bitmap bitmap, int value, int value2, boolean enable) {
        // MANUAL
    }

    public static File scale(Uri uri, String text, String text2) {
        // MANUAL
    }

    public static void scale(Uri uri, String text, String text2, int value) {
        // MANUAL
    }
}
