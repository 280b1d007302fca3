/*
 * Turns a download task and its response into a Result; NONE is the no-op variant and yields null
 * for every input.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.IOException;

public interface ResultTransformer {
    Result transform(DownloadTask task, Downloader.Response response) throws IOException;
    class NONE implements ResultTransformer {
        @Override
        public Result transform(DownloadTask task, Downloader.Response response) throws IOException {
            return null;
        }
    }
}
