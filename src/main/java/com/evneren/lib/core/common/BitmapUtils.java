/*
 * Bitmap helpers: encoding to PNG bytes, decoding from assets, reading an image's size without
 * decoding its pixels, and shrinking an image from a Uri into a file. scale decodes twice through
 * decode. A bounds-only pass picks a power-of-two sample size, then the sampled decode runs,
 * followed by an exact resize when the result still has too many pixels. Failures are logged and
 * end in null or an unwritten target file instead of an exception.
 */
package com.evneren.lib.core.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evneren.lib.core.app.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Pixel budget of {@link #scale(Uri, String, String)}.
     */
    private static final int DEFAULT_MAX_PIXELS = 1280 * 1280;

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmapFromAssets(String path, Application application) {
        InputStream in = null;
        try {
            in = application.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        } finally {
            IOUtils.close(in);
        }
    }

    public static ImageSize getImageSize(File file) {
        return getImageSize(file.getAbsolutePath());
    }

    public static ImageSize getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed bounds decode leaves negative sizes, which become 0 here, so an unreadable file
        // reports 0x0.
        return new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Scales the bitmap to exactly width x height; the source is recycled when asked and a new
     * bitmap was made.
     */
    public static Bitmap resetBitmapSize(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can hand back the source itself, and recycling it then would also
        // free the bitmap being returned.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static File scale(Uri uri, String targetPath, String extension) {
        return scale(uri, targetPath, extension, DEFAULT_MAX_PIXELS);
    }

    /**
     * Decodes the image at uri, shrinks it to at most maxPixels pixels (keeping its aspect ratio)
     * and writes it to targetPath in the format the extension names (".png", ".webp", else JPEG).
     */
    public static File scale(Uri uri, String targetPath, String extension, int maxPixels) {
        File target = new File(targetPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Unreadable or missing input returns the target File without creating anything on disk.
        if (width <= 0 || height <= 0) {
            return target;
        }
        int sampleSize = 1;
        // Doubles the sample size while the next halving still leaves at least maxPixels, so the
        // sampled bitmap stays at or above the budget and the exact resize below trims it.
        // Example: 4000x3000 with budget 1,638,400: halving once gives 2000x1500 = 3,000,000,
        // which is over budget, so the size becomes 2. Halving twice gives 1000x750 = 750,000,
        // which is under, so the loop stops at 2.
        while ((long) (width / (sampleSize * 2)) * (height / (sampleSize * 2)) >= maxPixels) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            return target;
        }
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (pixels > maxPixels) {
            // Both sides scale by the square root, so the area matches the budget. Example:
            // 2000x1500 has 3,000,000 pixels, which gives a ratio of about 0.739 and a result of
            // about 1478x1108.
            double ratio = Math.sqrt((double) maxPixels / pixels);
            int w = Math.max(1, (int) (bitmap.getWidth() * ratio));
            int h = Math.max(1, (int) (bitmap.getHeight() * ratio));
            // Passing true frees the sampled bitmap once the resized copy exists.
            bitmap = resetBitmapSize(bitmap, w, h, true);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Only the ending is checked, so ".png" and "png" both select PNG. Anything else,
        // including null, gives JPEG.
        String ext = extension == null ? "" : extension.toLowerCase();
        if (ext.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (ext.endsWith("webp")) {
            format = Bitmap.CompressFormat.WEBP;
        }
        FileUtils.createNewFile(target);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            IOUtils.close(out);
            // The bitmap is recycled on failure too, since it is never handed back to the caller.
            bitmap.recycle();
        }
        return target;
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        // A Uri with no scheme or the file scheme is read as a path. Any other Uri goes through
        // the application's content resolver.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        InputStream in = null;
        try {
            in = AppUtils.getApplication().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
            return null;
        } finally {
            IOUtils.close(in);
        }
    }
}
