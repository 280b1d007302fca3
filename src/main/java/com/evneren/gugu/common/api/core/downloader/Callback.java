/*
 * Receives a download's outcome; FileDownloader invokes both methods on the main thread.
 */
package com.evneren.gugu.common.api.core.downloader;

public interface Callback {
    void onSuccess(Result result);
    void onFailed(Exception e);
}
