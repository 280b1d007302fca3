/*
 * Checks whether remote URLs respond, fetches file hash info and downloads files through
 * DownloadApi, all as Observables. The check and the file info pass through process() only,
 * without unwrap(). Downloads go to a DownloadBufferRequest built with a Downloader that sends the
 * API request and names a cache file for each path. downloadProgress wraps its Double progress in
 * a DownloadProgress, and download keeps only the finished event.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.download.DownloadBufferRequest;
import com.evneren.gugu.data.component.download.DownloadUtils;
import com.evneren.gugu.data.model.download.DownloadFileInfo;
import com.evneren.gugu.data.model.download.DownloadProgress;
import com.evneren.gugu.data.remote.api.DownloadApi;
import com.evneren.lib.core.security.EncryptUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 资源下载
 */
public class DownloadRepository extends ResponseRepository<DownloadApi> {

    public DownloadRepository(DownloadApi api) {
        super(api);
    }

    public Observable<Boolean> isUrlAccessible(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A time parameter holding the current milliseconds is added so each check uses a
            // distinct URL, joined with "&" when the URL already has a query string. A null or
            // empty url is passed to the API unchanged.
            if (url.contains("?")) {
                url += "&time=" + System.currentTimeMillis();
            } else {
                url += "?time=" + System.currentTimeMillis();
            }
        }
        return api.checkUrl(url)
                .compose(DownloadRepository.<Response<Void>>process())
                .map(new Function<Response<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Response<Void> response) throws Exception {
                        // Retrofit's isSuccessful is true only for HTTP codes 200 to 299, so any
                        // other status maps to false.
                        return response.isSuccessful();
                    }
                });
    }

    public Observable<DownloadFileInfo> getFileInfoByServer(@NonNull String path) {
        String url;
        // The hash suffix is joined with "?" for a bare path and with "|" when the path already
        // has a query. For example, "a.png" gives "a.png?qhash/md5" and "a.png?v=2" gives
        // "a.png?v=2|qhash/md5".
        if (path.contains("?")){
            url = path + "|qhash/md5";
        }else {
            url = path + "?qhash/md5";
        }
        return api.getFileInfo(url)
                .compose(DownloadRepository.<DownloadFileInfo>process())
                .compose(this.<DownloadFileInfo>cache("getFileInfoByServer_" + url,
                        new TypeToken<DownloadFileInfo>() {
                        },
                        180 * 60 * 1000));
    }

    /**
     * Built by an instance initializer, which runs after super(api) returns. The Downloader reads
     * api only when a download is requested.
     */
    private DownloadBufferRequest downloadRequest = new DownloadBufferRequest(new DownloadBufferRequest.Downloader() {
        @Override
        public @NonNull
        Observable<Response<ResponseBody>> download(@NonNull String path, @Nullable String extend) {
            Observable<Response<ResponseBody>> request;
            // An empty or null extend selects the single-argument API download. Otherwise extend
            // is sent as a second argument.
            if (TextUtils.isEmpty(extend)) {
                request = api.download(path);
            } else {
                request = api.download(path, extend);
            }
            return request.compose(DownloadRepository.<Response<ResponseBody>>process());
        }

        @Override
        public @NonNull
        File generateCacheFile(@NonNull String path) {
            // The cache file name is the MD5 of the path, so a given path always maps to the same
            // file under download/.
            return DownloadUtils.getCacheFile("download/" + EncryptUtils.md5(path) + ".cache");
        }
    });

    public Observable<Pair<File, Boolean>> isDownload(@NonNull String path, @NonNull File output) {
        // An empty path produces an error emission instead of a thrown exception, so callers
        // receive it in onError.
        if (TextUtils.isEmpty(path)) {
            return Observable.error(new NullPointerException("文件地址为空"));
        }
        return downloadRequest.isDownload(path, output);
    }

    public Observable<File> download(String path, File file) {
        return downloadProgress(path, file)
                .filter(new Predicate<DownloadProgress>() {
                    @Override
                    public boolean test(DownloadProgress source) throws Exception {
                        // Intermediate progress is dropped, and only the event with percent
                        // exactly 1.0 is mapped to its output file.
                        return source.percent == 1D;
                    }
                })
                .map(new Function<DownloadProgress, File>() {
                    @Override
                    public File apply(DownloadProgress source) throws Exception {
                        return source.output;
                    }
                });
    }

    public Observable<DownloadProgress> downloadProgress(@NonNull String path, @NonNull File output) {
        // Checked even though output is marked @NonNull. An empty path or a null output yields
        // onError with a NullPointerException.
        if (TextUtils.isEmpty(path) || output == null) {
            return Observable.error(new NullPointerException("参数不能为空"));
        }
        return downloadRequest.download(path, output)
                .map(new Function<Double, DownloadProgress>() {
                    // One DownloadProgress is created per downloadProgress call and updated on
                    // every emission. Every emitted item is that same object, holding the latest
                    // percent.
                    final DownloadProgress progress = new DownloadProgress(output);

                    @Override
                    public DownloadProgress apply(Double source) throws Exception {
                        progress.percent = source;
                        return progress;
                    }
                });
    }
}
