package com.evneren.gugu.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap work on files: sizes, resizing and masking, saved as PNG.
 */
public class ImageUtil {

    /**
     * Width and height of the image file, read without decoding it; {0, 0} when it is no image.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Scales the bitmap to exactly width x height; the source is recycled when asked and a new
     * bitmap was made.
     */
    public static Bitmap resetBitmapSize(Bitmap bitmap, int width, int height, boolean recycle) {
        return BitmapUtils.resetBitmapSize(bitmap, width, height, recycle);
    }

    /**
     * Writes src to dst at width x height. With crop the source is scaled to cover the size and
     * its middle is cut out; without, it is stretched to the size.
     */
    public static void reSaveBitmap(File src, File dst, int width, int height, boolean crop) throws IOException {
        Bitmap bitmap = fit(decode(src), width, height, crop);
        save(bitmap, dst);
        bitmap.recycle();
    }

    /**
     * Writes src to dst at width x height, keeping only where the mask (brought to the same size)
     * is opaque. crop as in {@link #reSaveBitmap}.
     */
    public static void maskAlphaCrop(File src, File mask, File dst, int width, int height, boolean crop) throws IOException {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Bitmap source = fit(decode(src), width, height, crop);
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();
        Bitmap maskBitmap = fit(decode(mask), width, height, crop);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        maskBitmap.recycle();
        save(out, dst);
        out.recycle();
    }

    private static Bitmap decode(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        return bitmap;
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height, boolean crop) {
        if (!crop) {
            return resetBitmapSize(bitmap, width, height, true);
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.round(width / scale);
        int h = Math.round(height / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, new Rect(left, top, left + w, top + h), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        return out;
    }

    private static void save(Bitmap bitmap, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(dst);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
