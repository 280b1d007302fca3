package com.evneren.gugu.common.api.core.downloader;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.evneren.lib.core.security.EncodeUtils;
import com.evneren.lib.core.security.EncryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers of the downloader: hashes, file names and the thread check.
 */
public class Utils {

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String md5(String text) {
        return EncryptUtils.md5(text);
    }

    /**
     * Lower-case hex MD5 of the file's content.
     */
    public static String md5(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return EncodeUtils.bytesToHexString(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            in.close();
        }
    }

    /**
     * The last path segment of the url; the url's MD5 when it has none.
     */
    public static String createFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? md5(url) : name;
    }

    /**
     * Blocking work must not run on the main thread.
     */
    public static void checkNotMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
    }
}
