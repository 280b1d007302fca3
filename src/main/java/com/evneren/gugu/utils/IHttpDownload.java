/*
 * Receives a download's outcome: the file response on success, or the error and message.
 */
package com.evneren.gugu.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public interface IHttpDownload {
    void onSuccess(final ResponseInfo<File> responseInfo);
    void onFailure(HttpException e, String msg);
}
