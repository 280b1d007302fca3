/*
 * Resolves a URL to a verified local file and reuses earlier downloads when possible. Both public
 * methods first look up the database record keyed by the URL's MD5 and check the target file or
 * the recorded cache file against that record. When neither passes, download routes the URL
 * through a lazily created BufferRequest, so concurrent downloads of one URL share a single
 * transfer into the cache file, and each subscriber then copies the finished cache file to its own
 * output. doDownload resumes partial cache files with a Range header, verifies the finished file
 * and saves the record that later lookups rely on.
 */
package com.evneren.gugu.data.component.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evneren.gugu.data.component.buffer.BufferRequest;
import com.evneren.gugu.data.local.db.DownloadDao;
import com.evneren.gugu.data.model.download.DownloadEntity;
import com.evneren.gugu.data.model.download.DownloadProgress;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * <p>下载buffer请求实现
 * </p>
 */
public class DownloadBufferRequest {

    /**
     * Created on first use under this instance's lock and reused for every URL; its makeRequest
     * takes the URL as its only param.
     */
    private BufferRequest<DownloadProgress> downloadBuffer;

    private final Downloader downloader;

    public DownloadBufferRequest(@NonNull Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Emits a pair on the io scheduler. It is (output, true) if output matches the record,
     * otherwise (recorded cache file, true) if that file matches, otherwise (null, false). With no
     * record FileChecker.checker returns false, so both checks fail.
     */
    public Observable<Pair<File, Boolean>> isDownload(@NonNull final String url, @NonNull final File output) {
        return Observable.just(0).observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Pair<File, Boolean>>>() {
                    @Override
                    public ObservableSource<Pair<File, Boolean>> apply(Integer integer) {
                        DownloadEntity downloadEntity = DownloadDao.findById(DownloadUtils.buildDownloadId(url));
                        if (FileUtils.exists(output) && FileChecker.checker(downloadEntity, output)) {
                            return Observable.just(Pair.create(output, true));
                        } else if (downloadEntity != null) {
                            File file = DownloadUtils.getCacheFile(downloadEntity.relativePath);
                            if (FileChecker.checker(downloadEntity, file)) {
                                return Observable.just(Pair.create(file, true));
                            }
                        }
                        return Observable.just(Pair.create((File) null, false));
                    }
                });
    }

    /**
     * 下载文件
     *
     * @param url    url
     * @param output 文件输出路径
     */
    public Observable<Double> download(@NonNull final String url, @NonNull final File output) {
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Object, ObservableSource<Double>>() {
                    @Override
                    public ObservableSource<Double> apply(Object o) {
                        DownloadEntity downloadEntity = DownloadDao.findById(DownloadUtils.buildDownloadId(url));
                        // When output already matches the record there is nothing to download or
                        // copy, so a single 1.0 is emitted and the copy step below is bypassed.
                        if (FileChecker.checker(downloadEntity, output)) {
                            return Observable.just(1.0);
                        }

                        Observable<DownloadProgress> downloadProgressObservable = null;
                        if (downloadEntity != null) {
                            File cacheFile = DownloadUtils.getCacheFile(downloadEntity.relativePath);
                            // A verified cache file is reused as a finished progress, so the
                            // flatMap below only copies it to output.
                            if (FileChecker.checker(downloadEntity, cacheFile)) {
                                downloadProgressObservable = Observable.just(new DownloadProgress(cacheFile, 1.0));
                            }
                        }
                        if (downloadProgressObservable == null) {
                            // The lock ensures that concurrent calls on the io scheduler create a
                            // single BufferRequest, so the same URL maps onto the same in-flight
                            // transfer.
                            synchronized (DownloadBufferRequest.this) {
                                if (downloadBuffer == null) {
                                    downloadBuffer = new BufferRequest<DownloadProgress>() {
                                        @Override
                                        protected Observable<DownloadProgress> makeRequest(Object... params) {
                                            String downloadUrl = (String) params[0];
                                            return doDownload(downloadUrl);
                                        }
                                    };
                                }
                                downloadProgressObservable = downloadBuffer.request(url);
                            }
                        }
                        return downloadProgressObservable.flatMap(new Function<DownloadProgress, ObservableSource<Double>>() {
                            @Override
                            public ObservableSource<Double> apply(DownloadProgress downloadProgress) throws Exception {
                                // Each subscriber copies the cache file into its own output once
                                // percent reaches 1, and a failed copy becomes a
                                // FileNotFoundException error. A percent below 1 passes through
                                // without touching output.
                                if (downloadProgress.percent == 1 && !DownloadUtils.copyFile(downloadProgress.output, output)) {
                                    throw new FileNotFoundException("无法写入目标文件");
                                }
                                return Observable.just(downloadProgress.percent);
                            }
                        });
                    }
                });
    }

    /**
     * 执行下载
     *
     * @param url 文件url
     * @return 下载进度
     */
    private Observable<DownloadProgress> doDownload(@NonNull final String url) {
        final File cacheFile = downloader.generateCacheFile(url);
        String rangeHeader = "";
        // A non-empty cache file left by an earlier transfer makes the request resume. For
        // example, 1024 existing bytes give "bytes=1024-", while an empty or missing file sends ""
        // for a full download.
        if (DownloadUtils.isAvailableFile(cacheFile)) {
            rangeHeader = DownloadUtils.buildRangeHeader(FileUtils.size(cacheFile));
        }
        return downloader.download(url, rangeHeader)
                .flatMap(new Function<Response<ResponseBody>, Observable<DownloadProgress>>() {
                    @Override
                    public Observable<DownloadProgress> apply(final Response<ResponseBody> response) {
                        return ResponseToFileObservable.create(response, cacheFile)
                                .flatMap(new Function<Double, ObservableSource<DownloadProgress>>() {

                                    // One mutable instance per response: every progress item for
                                    // this transfer is this same object with its percent
                                    // overwritten, so a consumer that holds on to it sees the
                                    // latest value.
                                    private DownloadProgress downloadProgress = new DownloadProgress(cacheFile);

                                    @Override
                                    public ObservableSource<DownloadProgress> apply(Double percent) {
                                        // Only an exact 1 triggers verification; every other
                                        // percent is forwarded as it is.
                                        if (percent != 1) {
                                            downloadProgress.percent = percent;
                                            return Observable.just(downloadProgress);
                                        } else {
                                            LogUtils.i("download success, cache file: " + cacheFile.getName());
                                            return FileChecker.checker(url, response, cacheFile)
                                                    .map(new Function<Boolean, DownloadProgress>() {
                                                        @Override
                                                        public DownloadProgress apply(Boolean checkResult) throws Exception {
                                                            // A failed check deletes the cache file, so the next
                                                            // attempt starts a full download instead of resuming
                                                            // onto bad data, and then errors the stream.
                                                            if (!checkResult) {
                                                                FileUtils.deleteFile(cacheFile);
                                                                throw new IOException("下载文件校验失败");
                                                            }
                                                            // The record is saved before the final 1.0 is
                                                            // emitted, so any check that reads it afterwards
                                                            // finds the verified file.
                                                            saveDownloadRecord(url, response, cacheFile);
                                                            downloadProgress.percent = 1.0;
                                                            return downloadProgress;
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 保存下载记录
     *
     * @param url      请求地址
     * @param response 请求结果
     * @param cacheFile 下载目标文件
     */
    private void saveDownloadRecord(@NonNull String url, @NonNull Response<ResponseBody> response, @NonNull File cacheFile) {
        DownloadEntity downloadEntity = new DownloadEntity();
        downloadEntity.downloadId = DownloadUtils.buildDownloadId(url);
        downloadEntity.relativePath = DownloadUtils.getRelativePathByCacheFile(cacheFile);
        // etag and totalBytes are taken from the local file and are the two values
        // FileChecker.checker(entity, file) compares on later lookups. A failed save is only
        // logged, which leaves the download usable but unrecorded.
        downloadEntity.etag = DownloadUtils.etag(cacheFile);
        // 使用文件的本地大小
        downloadEntity.totalBytes = cacheFile.length();
        downloadEntity.createTime = System.currentTimeMillis();
        if (!DownloadDao.saveOrUpdate(downloadEntity)) {
            LogUtils.w("saveToDb failed");
        }
    }

    /**
     * Supplies the network transfer and the cache file location. doDownload calls
     * generateCacheFile before download so that it can size any existing file for the Range
     * header.
     */
    public interface Downloader {

        /**
         * 执行下载
         *
         * @param url         文件url
         * @param rangeHeader range请求头, 为空时表示全文下载
         * @return 下载结果
         */
        @NonNull
        Observable<Response<ResponseBody>> download(@NonNull String url, @Nullable String rangeHeader);

        /**
         * 生成下载缓存文件
         *
         * @param url 文件url
         * @return 缓存文件
         */
        @NonNull
        File generateCacheFile(@NonNull String url);
    }

}
