/*
 * Shared UrlSplicing that rewrites an image URL with QiniuUtil.fixQiniuServerUrl before it is sent
 * for analysis; get() creates the single instance on first use, checking again under the class
 * lock.
 */
package com.evneren.gugu.data.component.qiniu.urlbuilder;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;

public final class ImageUrlSplicing implements UrlSplicing {
    private static ImageUrlSplicing urlSplicing;

    public static ImageUrlSplicing get() {
        if (urlSplicing == null) {
            synchronized (ImageUrlSplicing.class) {
                if (urlSplicing == null) {
                    urlSplicing = new ImageUrlSplicing();
                }
            }
        }
        return urlSplicing;
    }

    @NonNull @Override public String builder(@NonNull String url) {
        return QiniuUtil.fixQiniuServerUrl(url);
    }
}
