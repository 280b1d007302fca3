/*
 * Performs blocking GETs over the client taken from OkHttpNetHandler. download streams a body, and
 * md5Valid reads a short text answer whole. Both methods throw ResponseException carrying the
 * status code when the status is not 2xx or the body is missing, and both close the response on
 * that path. execute() blocks the calling thread until the headers arrive.
 */
package com.evneren.gugu.common.api.core.downloader;

import com.evneren.gugu.common.api.core.okhttp.OkHttpNetHandler;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Downloads over the app's shared OkHttp client.
 */
public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    public OkHttpDownloader() {
        client = OkHttpNetHandler.getInstance().getOkHttpClient();
    }

    /**
     * An error status throws {@link ResponseException}; the body is closed then.
     */
    @Override
    public Response download(String url) throws IOException {
        okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), response.code());
        }
        // On success the response stays open: whoever gets the stream must close it to release the
        // connection. contentLength is -1 when the server sends no length.
        return new Response(body.byteStream(), body.contentLength());
    }

    @Override
    public String md5Valid(String url) throws IOException {
        okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new ResponseException(response.code() + " " + response.message(), response.code());
            }
            // string() reads the whole body into memory, which fits a short answer such as a
            // checksum; finally closes the response whether this returns or throws.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
