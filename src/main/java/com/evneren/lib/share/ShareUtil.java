/*
 * Holds the library's shared static helpers: debug logging, a main-thread Handler, a lazily
 * created worker pool, an application Context, bitmap encoding and square cropping, URL suffix
 * parsing, and MD5 hex digests. ShareNetUtil posts its blocking work through runOnWorkThread, and
 * ShareActionCallbackMainThreadWrap uses runOnMainThread to move platform callbacks onto the main
 * thread. DataCallback and its empty adapter are the callback types for data requests. All state
 * is static, so setContext, setDebug and setExecutorService affect every caller in the process.
 */
package com.evneren.lib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareUtil {
    private static final String TAG = "SHARE";

    /**
     * Logging stays on until setDebug(false) is called.
     */
    private static boolean sDebug = true;
    private static Context sContext;
    /**
     * Bound to the main Looper when the class is initialised, so posts from any thread run on the
     * main thread.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutorService;

    /**
     * 设置debug, 该类都会输出日志
     * @param debug
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Writes only when debugging is on and the message is non-empty.
     */
    public static void logD(String string) {
        if (sDebug && !TextUtils.isEmpty(string))
            Log.d(TAG, string);
    }

    public static void logE(String message) {
        if (sDebug && !TextUtils.isEmpty(message))
            Log.e(TAG, message);
    }

    /**
     * A null or empty message suppresses the log, so logE(e.getMessage(), e) drops the stack trace
     * of any exception that has no message.
     */
    public static void logE(String message, Throwable tr) {
        if (sDebug && !TextUtils.isEmpty(message))
            Log.e(TAG, message, tr);
    }

    /**
     * Forwards each result to the wrapped callback on the main thread. A call already on the main
     * Looper is forwarded at once; any other is posted through runOnMainThread and arrives later.
     * A null wrapped callback makes every method a no-op.
     */
    public static class ShareActionCallbackMainThreadWrap implements SharePlatform.ShareActionCallback {
        private SharePlatform.ShareActionCallback mShareActionCallback;

        public ShareActionCallbackMainThreadWrap(SharePlatform.ShareActionCallback callback) {
            mShareActionCallback = callback;
        }

        @Override
        public void onShareActionSuccess(final String platformName,
                                         final HashMap<String, String> params) {
            if (mShareActionCallback != null) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    mShareActionCallback.onShareActionSuccess(platformName, params);
                else {
                    ShareUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated inside the posted task because the task runs
                            // later on the main thread.
                            if (mShareActionCallback != null)
                                mShareActionCallback.onShareActionSuccess(platformName, params);
                        }
                    });
                }
            }
        }

        @Override
        public void onShareActionFail(final String platformName, final int errCode,
                                      final Throwable extra) {
            if (mShareActionCallback != null) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    mShareActionCallback.onShareActionFail(platformName, errCode, extra);
                else {
                    ShareUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mShareActionCallback != null)
                                mShareActionCallback.onShareActionFail(platformName, errCode, extra);
                        }
                    });
                }
            }
        }

        @Override
        public void onShareActionCancel(final String platformName) {
            if (mShareActionCallback != null) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    mShareActionCallback.onShareActionCancel(platformName);
                else {
                    ShareUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mShareActionCallback != null)
                                mShareActionCallback.onShareActionCancel(platformName);
                        }
                    });
                }
            }
        }
    }

    /**
     * Encodes as JPEG at quality 85. Returns null if compression throws, for example on a null
     * bitmap, and never recycles the bitmap.
     */
    public static byte[] bmpToJpgByteArray(Bitmap bitmap) {
        byte[] baos = null;
        ByteArrayOutputStream baaos = null;
        try {
            baaos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baaos);
            baos = baaos.toByteArray();
        } catch (Exception e) {
            ShareUtil.logE(e.getMessage(), e);
        } finally {
            try {
                if (baaos != null) baaos.close();
            } catch (Exception e) {
                ShareUtil.logE(e.getMessage(), e);
            }
        }
        return baos;
    }

    /**
     * Encodes as PNG, which is lossless, so quality 100 has no effect. Recycles the bitmap only
     * when needRecycler is true, after compress has written the bytes. Returns null if any step
     * throws.
     */
    public static byte[] bmpToPngByteArray(Bitmap bitmap, boolean needRecycler) {
        byte[] baos = null;

        try {
            ByteArrayOutputStream baaos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baaos);
            if (needRecycler) {
                bitmap.recycle();
            }
            baos = baaos.toByteArray();
            baaos.close();
        } catch (Exception e) {
            ShareUtil.logE(e.getMessage(), e);
        }
        return baos;
    }

    /**
     * 将图片的短边缩放为scaleSize, 并按比例截取画面中间部分的方图
     * @param src 原图
     * @param scaleSize 新图边长
     * @return 新图
     */
    public static Bitmap scaleAndCropCenterBitmap(Bitmap src, int scaleSize) {
        // Scales so the short side equals scaleSize while keeping the aspect ratio, then crops the
        // centred square. For 400x200 and scaleSize 100: scaleW = (int)(100 * 2.0) = 200 and
        // scaleH = 100, so cW = cH = 100 and the crop starts at x = (200-100)/2 = 50, y = 0.
        int w = src.getWidth();
        int h = src.getHeight();
        int scaleW;
        int scaleH;
        if (w >= h) {
            scaleW = (int)(scaleSize * (1.0d * w/h));
            scaleH = scaleSize;
        } else {
            scaleW = scaleSize;
            scaleH = (int)(scaleSize * (1.0d * h/w));
        }
        // 按比例缩放图片
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, scaleW, scaleH, true);
        // The square's side is the shorter scaled edge, which is scaleSize.
        int cW = scaleW >= scaleH ? scaleH : scaleW;
        int cH = cW;
        // 剪切成中间方图的大小
        Bitmap cropBitmap = Bitmap.createBitmap(scaledBitmap,
                (scaleW-cW)/2, (scaleH-cH)/2, cW, cH);
        // The intermediate bitmap is recycled only when it is a separate object.
        // createScaledBitmap can return src unchanged, and createBitmap can return its source when
        // the crop covers all of it; recycling either would destroy the caller's bitmap or the
        // result.
        if (scaledBitmap != src && scaledBitmap != cropBitmap) {
            scaledBitmap.recycle();
        }
        return cropBitmap;
    }

    /**
     * 在主线程中执行
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        // Posts to the main queue even when called from the main thread, so the runnable always
        // runs later, never inline.
        sMainHandler.post(runnable);
    }

    /**
     * 在后台线程执行
     * @param runnable
     */
    public static void runOnWorkThread(Runnable runnable) {
        // Runs on the pool from getExecutorService, which creates the default pool on first use.
        getExecutorService().execute(runnable);
    }

    /**
     * 获得设置的上下文
     * @return
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 设置上下文
     * @param context
     */
    public static void setContext(Context context) {
         // Stores the application context instead of the given one, so an Activity passed here is
         // not retained; a null context throws.
         sContext = context.getApplicationContext();
    }

    /**
     * 设置共用的线程池
     * @param executorService
     */
    public static void setExecutorService(ExecutorService executorService) {
        // Replaces the pool for later runOnWorkThread calls. Passing null makes the next call
        // create a new default pool of four threads.
        ShareUtil.sExecutorService = executorService;
    }

    public static ExecutorService getExecutorService() {
        // Creates a fixed pool of four threads the first time one is needed.
        if (sExecutorService == null) {
            sExecutorService = Executors.newFixedThreadPool(4);
        }
        return sExecutorService;
    }

    /**
     * 获取http网络文件的后缀名.
     * @return 获得网络图片某后缀名, 默认为.jpg
     */
    public static String getHttpFileUrlSuffix(String httpUrl) {
         if (httpUrl == null) return ".jpg";
         if (httpUrl.startsWith("http")) {
            if (httpUrl.contains("?")) {
                httpUrl = httpUrl.substring(0, httpUrl.indexOf("?"));
            }
            if (httpUrl.lastIndexOf(".") > httpUrl.lastIndexOf("/")
                    && httpUrl.lastIndexOf("/") > httpUrl.indexOf("//") + 1) {
                return httpUrl.substring(httpUrl.lastIndexOf("."));
            }
        }
        return ".jpg";
    }

    public static String md5(String string) {
        // Null or empty input returns an empty string, not a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        byte[] bytes;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII input
            // depends on that charset.
            bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff avoids sign extension of negative bytes, and single digits are
                // zero-padded, so 0x0a becomes "0a" and the result is always 32 hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            ShareUtil.logE(e.getMessage(), e);
        }
        // Reached only if the MD5 algorithm is unavailable.
        return "";
    }


    /**
     * 操作回调
     * @param <T>
     */
    public interface DataCallback<T> {
        /**
         * 请求成功
         */
        void onDataSuccess(T data);

        /**
         * 请求失败
         * @param errCode 错误码
         */
        void onDataFail(int errCode);

        /**
         * 请求取消
         */
        void onDataCancel();
    }

    /**
     * DataCallback<T>的空实现适配器
     * @param <T>
     */
    public static class DataCallbackAdapter<T> implements DataCallback<T> {

        /**
         * Every method is empty, so subclasses override only the outcomes they handle.
         */
        @Override
        public void onDataSuccess(T data) {

        }

        @Override
        public void onDataFail(int errCode) {

        }

        @Override
        public void onDataCancel() {

        }
    }

}
