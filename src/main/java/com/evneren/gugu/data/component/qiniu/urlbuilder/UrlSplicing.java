/*
 * Contract for turning a URL into the form a request should use.
 */
package com.evneren.gugu.data.component.qiniu.urlbuilder;

import android.support.annotation.NonNull;

/**
 * 拼接 URL 标记
 */
public interface UrlSplicing {
    @NonNull
    String builder(@NonNull String url);
}
