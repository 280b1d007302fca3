/*
 * Retrofit calls on absolute URLs passed through @Url: a HEAD probe, streamed GET downloads and a
 * parsed file-info fetch.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.download.DownloadFileInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @HEAD
    Observable<Response<Void>> checkUrl(@Url String url);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> download(@Url String url);

    /**
     * Range is sent verbatim, e.g. bytes=1024- requests everything after the first 1024 bytes.
     */
    @GET
    @Streaming
    Observable<Response<ResponseBody>> download(@Url String url, @Header("Range") String range);

    @GET
    Observable<DownloadFileInfo> getFileInfo(@Url String url);
}
