/*
 * Fetches HTTP resources either as UTF-8 text with its status code or as raw bytes, held in memory
 * or streamed to a file. The asynchronous entry points hand the blocking work to ShareUtil's
 * shared worker pool and report through a ShareUtil.DataCallback on that worker thread, not the
 * main thread. Text requests go through syncRequestNetString, which turns every outcome into a
 * RespData. Byte downloads go through httpURLConnectionGet and readStream, which let exceptions
 * escape for the caller to map. The public methods log failures through ShareUtil instead of
 * throwing them.
 */
package com.evneren.lib.share;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class ShareNetUtil {

    /**
     * Pairs a response status with its payload. The text path uses -1 as the code when an
     * exception occurred and leaves the data null whenever the status was not 200.
     */
    public static class RespData<T> {
        private T mData;
        private int mCode;

        public RespData(int code, T data) {
            mData = data;
            mCode = code;
        }

        public T getData() {
            return mData;
        }

        public void setData(T data) {
            mData = data;
        }

        public int getCode() {
            return mCode;
        }

        public void setCode(int code) {
            mCode = code;
        }
    }

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * Runs syncRequestNetString on a worker thread. Success needs both status 200 and non-null
     * text; otherwise onDataFail receives the status, or -1 after an exception. The callback runs
     * on the worker thread and may be null, in which case the result is dropped.
     */
    public static void requestNetString(final String url, final String method, final ShareUtil.DataCallback<String> callback) {
        ShareUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                RespData<String> data = syncRequestNetString(url, method);
                if (callback != null) {
                    if (data.getCode() != 200 || data.getData() == null)
                        callback.onDataFail(data.getCode());
                    else
                        callback.onDataSuccess(data.getData());
                }
            }
        });
    }

    /**
     * 同步请求网络上的字符串内容
     * @param url
     * @param method
     */
    public static RespData<String> syncRequestNetString(String url, String method) {
        InputStream inputStream = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)
                    urlObj.openConnection();
            urlConnection.setAllowUserInteraction(false);
            // Redirects are followed, so the status checked below belongs to the final response.
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod(method);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns that code with null
            // data without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new RespData<String>(responseCode, null);
            }
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips each line terminator and the loop appends "\n" in its place, so a
            // body "a\r\nb" comes back as "a\nb\n".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
            return new RespData<String>(responseCode, sb.toString());
        } catch (Exception e) {
            // Any failure, including a malformed URL or an I/O error, is reported as code -1; the
            // finally block still closes the stream if it was opened.
            return new RespData<String>(-1, null);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                ShareUtil.logE(e.getMessage(), e);
            }
        }
    }

    /**
     * 下载
     * @param url
     * @param callback
     */
    public static void download(final String url, final ShareUtil.DataCallback<byte[]> callback) {
        ShareUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = httpURLConnectionGet(url);
                    if (callback != null)
                        callback.onDataSuccess(data);
                } catch (Exception e) {
                    ShareUtil.logE(e.getMessage(), e);
                    if (callback != null)
                        callback.onDataFail(0);
                }
            }
        });
    }

    /**
     * 同步下载
     * @param url
     * @return
     */
    public static byte[] syncDownload(String url) {
        try {
            return httpURLConnectionGet(url);
        } catch (Exception e) {
            ShareUtil.logE(e.getMessage(), e);
            return null;
        }

    }

    private static byte[] httpURLConnectionGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection == null) {
            throw new ShareException(5, 0);
        }
        // Any status below 300 is read as a body, so 204 yields an empty array; 300 and above
        // disconnect and fall through to return null.
        if (connection.getResponseCode() < 300) {
            InputStream stream = null;
            try {
                stream = connection.getInputStream();
                return readStream(stream);
            } finally {
                connection.disconnect();
                if (stream != null) stream.close();
            }
        } else {
            connection.disconnect();
            ShareUtil.logD("dz[httpURLConnectionGet 300]");
        }
        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the stream itself;
     * the whole body is held in memory.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len;
        while ((len = inputStream.read(buffer)) != -1 ) {
            outputStream.write(buffer, 0, len);
        }
        byte[] data = outputStream.toByteArray();
        outputStream.close();
        inputStream.close();
        return data;
    }


    /**
     * 同步下载文件到硬盘
     * @param url
     * @param file
     */
    public static void syncDownloadToFile(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection == null) {
                throw new ShareException(5, 0);
            }
            if (connection.getResponseCode() < 300) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = connection.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    connection.disconnect();
                    // The nested finally closes the input stream even if closing the file stream
                    // throws.
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        if (is != null) is.close();
                    }
                }
            } else {
                connection.disconnect();
                ShareUtil.logD("dz[httpURLConnectionGet 300]");
            }
        } catch (Exception e) {
            ShareUtil.logE(e.getMessage(), e);
        }
    }
}
