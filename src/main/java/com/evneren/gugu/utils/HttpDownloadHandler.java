/*
 * Adapts the xUtils request callback to IHttpDownload, forwarding success and failure unchanged to
 * the target, which must be non-null when either result arrives.
 */
package com.evneren.gugu.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpDownloadHandler extends RequestCallBack {
    private IHttpDownload _target;

    public HttpDownloadHandler(IHttpDownload target) {
        _target = target;
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        _target.onSuccess(responseInfo);
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        _target.onFailure(e, msg);
    }
}
