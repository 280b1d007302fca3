/*
 * Decodes local pictures or downloads remote ones on a shared three-thread pool, then posts the
 * bitmap to the main thread for an ImageView. Every load first tags the view with its path, and
 * the main-thread step sets the bitmap only while that tag still matches, so a reused view ignores
 * older results. Downloads go to a caller-chosen or temporary file and are decoded from there.
 */
package com.evneren.gugu.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evneren.lib.core.common.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from a file or an address into image views off the main thread, scaled down to
 * the size asked for. A remote picture can be kept in a local file.
 */
public class ImageLoader {

    /**
     * Static, so every ImageLoader instance, even one made per call, shares these three threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A local file path or an http address. */
    public void loadImage(String path, ImageView view) {
        loadImage(path, 0, 0, view);
    }

    /** Shows the local copy when it exists, else fetches the remote one and stores it there. */
    public void loadImage(final String remoteUrl, final String localPath, final ImageView view) {
        // A cached copy skips the network; it is loaded at full size and tags the view with the
        // local path.
        if (localPath != null && new File(localPath).exists()) {
            loadImage(localPath, 0, 0, view);
            return;
        }
        view.setTag(remoteUrl);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A finished copy to localPath is decoded from there and kept; with no local path
                // or a failed download, the picture goes through a temporary file instead.
                if (localPath != null && download(remoteUrl, new File(localPath))) {
                    show(view, remoteUrl, decode(localPath, 0, 0));
                } else {
                    show(view, remoteUrl, fetch(remoteUrl, 0, 0));
                }
            }
        });
    }

    public void loadImage(final String path, final int width, final int height, final ImageView view) {
        view.setTag(path);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only paths starting with "http" are downloaded; others, including null, go to
                // decode, which returns null for null or missing files.
                Bitmap bitmap = path != null && path.startsWith("http") ? fetch(path, width, height) : decode(path, width, height);
                show(view, path, bitmap);
            }
        });
    }

    private void show(final ImageView view, final String path, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null path always matches; otherwise a view retagged by a later load drops this
                // stale bitmap.
                if (path == null || path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without pixels, so the sample size is
        // known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        if (width > 0 && height > 0) {
            // Doubles while another halving leaves both sides at least the target: 1000x800 aimed
            // at 200x200 goes to 2, then 4 (250x200), and stops since 1000/8 = 125 < 200,
            // returning 4. A zero or negative size keeps 1, full size.
            while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
                size *= 2;
            }
        }
        return size;
    }

    private static Bitmap fetch(String url, int width, int height) {
        try {
            File temp = File.createTempFile("img", null);
            if (download(url, temp)) {
                Bitmap bitmap = decode(temp.getPath(), width, height);
                temp.delete();
                return bitmap;
            }
            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            // Anything but 200 fails before the target file or its folders are touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = null;
            boolean complete = false;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Closed inside the try so a failing close also leaves complete false; the finally
                // block then deletes the partial file, keeping loadImage's exists check from
                // treating it as cached.
                out.close();
                complete = true;
            } finally {
                IOUtils.close(out);
                IOUtils.close(in);
                if (!complete) {
                    target.delete();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
