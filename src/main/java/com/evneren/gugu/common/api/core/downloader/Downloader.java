/*
 * Network transport used by FileHunter for the file body and by Dispatcher for the hash query; the
 * Dispatcher parses the text from md5Valid as JSON.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    Response download(String url) throws IOException;

    String md5Valid(String url) throws IOException;

    class Response{
        final InputStream stream;
        final long contentLength;

        public Response(InputStream stream, long contentLength) {
            this.stream = stream;
            this.contentLength = contentLength;
        }
    }
}
