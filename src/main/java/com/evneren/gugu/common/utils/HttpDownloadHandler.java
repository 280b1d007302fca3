package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.HttpDownloadHandler}: hands a download's
 * outcome to its {@link IHttpDownload}.
 */
public class HttpDownloadHandler extends com.evneren.gugu.utils.HttpDownloadHandler {

    public HttpDownloadHandler(IHttpDownload target) {
        super(target);
    }
}
