/*
 * Static helpers for the download component. They map between cache files and cache-relative
 * paths, build the download id and Range header, hash files, parse ETag and range headers, and
 * copy files under a shared concurrency limit.
 */
package com.evneren.gugu.data.component.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.security.EncryptUtils;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadUtils {

    /** 限制复制文件的并发数量 */
    private static final Semaphore COPY_FILE_SEMAPHORE = new Semaphore(300);

    private DownloadUtils() {}

    /**
     * 根据缓存文件获得缓存相对路径
     */
    @NonNull
    public static String getRelativePathByCacheFile(@NonNull File cacheFile) {
        // Removes the cache directory's absolute path from the file's path: a cache dir /c and a
        // file /c/a/b.bin give "/a/b.bin", which getCacheFile resolves back under the same
        // directory.
        return cacheFile.getAbsolutePath().replace(FileUtil.getCacheDir().getAbsolutePath(), "");
    }

    /**
     * 获得缓存文件
     *
     * @param relativePath 缓存相对路径
     */
    @NonNull
    public static File getCacheFile(@NonNull String relativePath) {
        return new File(FileUtil.getCacheDir(), relativePath);
    }

    /**
     * 构建downloadId
     */
    @NonNull
    public static String buildDownloadId(String url) {
        String md5 = EncryptUtils.md5(url);
        // Falls back to "" when MD5 yields null or empty, which keeps the return non-null as
        // annotated.
        return TextUtils.isEmpty(md5) ? "" : md5;
    }

    /**
     * 构建Range请求头信息
     *
     * @param rangeStart range起始位置
     */
    @NonNull
    public static String buildRangeHeader(long rangeStart) {
        // A start of 0 or less means there is nothing to resume and returns "", which Downloader
        // treats as a full download; a start of 1024 gives "bytes=1024-".
        if (rangeStart > 0) {
            return "bytes=" + rangeStart + "-";
        } else {
            return "";
        }
    }

    /**
     * hash文件内容并返回hash值
     *
     * @param file 需要hash的文件
     */
    @NonNull
    public static String etag(File file) {
        if (!FileUtils.exists(file)) {
            return "";
        }
        try {
            // The hash comes from the Qiniu Etag library; a missing file, an empty hash or an
            // IOException all yield "".
            String etag = Etag.file(file);
            if (!TextUtils.isEmpty(etag)) {
                return etag;
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return "";
    }

    /**
     * 读取Etag
     *
     * @param headers 响应头
     * @return 去除引号及.gz后缀的etag, 获取失败时返回空字符串
     */
    @NonNull
    public static String getEtag(Headers headers) {
        if (headers == null || headers.size() == 0) {
            return "";
        }
        String etag = headers.get("ETag");
        if (!TextUtils.isEmpty(etag)) {
            // Quotes are stripped only when the value has more than two characters and is quoted
            // at both ends, so "\"abc.gz\"" becomes "abc". An unquoted value is returned
            // unchanged, .gz included.
            if (etag.length() > 2 && etag.startsWith("\"") && etag.endsWith("\"")) {
                etag = etag.substring(1, etag.length() - 1);

                // 去除.gz后缀
                if (etag.endsWith(".gz")) {
                    etag = etag.substring(0, etag.length() - 3);
                }
            }
        }
        return etag == null ? "" : etag;
    }

    /**
     * 判断文件是否存在并且有效(可读取长度大于0)
     *
     * @param file 检查文件
     */
    public static boolean isAvailableFile(File file) {
        return FileUtils.exists(file) && FileUtils.size(file) > 0;
    }

    /**
     * 当前下载请求是否支持range 也就是断开下载
     */
    public static boolean isSupportRange(@NonNull Response response) {
        Headers headers = response.headers();
        if (headers == null || headers.size() == 0) {
            return false;
        }

        // Content-Range is read only when Accept-Ranges is empty, and whichever header is used
        // must contain "bytes".
        String acceptRange = headers.get("Accept-Ranges");
        if (TextUtils.isEmpty(acceptRange)) {
            acceptRange = headers.get("Content-Range");
        }
        return acceptRange != null && acceptRange.contains("bytes");
    }

    /**
     * 获得总的文件长度
     *
     * @param response 结果
     * @return length or -1 if null
     */
    public static long getTotalContentLength(@NonNull Response<ResponseBody> response) {
        if (isSupportRange(response)) {
            Headers headers = response.headers();
            if (headers == null || headers.size() == 0) {
                return -1;
            }
            String contentRange = headers.get("Content-Range");
            if (contentRange != null && contentRange.contains("bytes")) {
                try {
                    // For "bytes 0-499/1000" the part after '/' gives 1000. A header without '/'
                    // throws on ranges[1] and ends at -1, as does an unparsable total.
                    String[] ranges = contentRange.split("/");
                    return TypeParseUtil.parseLong(ranges[1], -1);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                return -1;
            }
        }
        // Reached when ranges are unsupported, or supported through Accept-Ranges with no usable
        // Content-Range; the body's own length is used instead.
        ResponseBody body = response.body();
        if (body != null) {
            return body.contentLength();
        }
        return -1;
    }

    /**
     * 复制文件
     *
     * @param source 源文件
     * @param target 目标文件
     * @return 是否复制成功
     */
    public static boolean copyFile(@NonNull File source, @NonNull File target) {
        boolean isAcquire = false;
        try {
            // An interrupted acquire is swallowed and the copy proceeds without a permit;
            // isAcquire ensures that a permit is released only if one was taken.
            COPY_FILE_SEMAPHORE.acquire();
            isAcquire = true;
        } catch (Exception ignore) {}
        boolean copyResult = FileUtils.copy(source, target);
        if (isAcquire) {
            try {
                COPY_FILE_SEMAPHORE.release();
            } catch (Exception ignore) {}
        }
        return copyResult;
    }
}
