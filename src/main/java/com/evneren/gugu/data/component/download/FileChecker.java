/*
 * Decides whether a file in the cache is a correct copy, in two forms. The reactive check runs
 * after a transfer: it compares the response's ETag with a hash of the local file and, if that
 * fails, asks the server for file info and compares MD5 and size. Any error there collapses to
 * false. The synchronous check compares a file with a stored DownloadEntity's etag and length and
 * needs no network.
 */
package com.evneren.gugu.data.component.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.model.download.DownloadEntity;
import com.evneren.gugu.data.model.download.DownloadFileInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.security.EncryptUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * <p>http请求下载文件进行结果校验, 避免下载请求回来的文件是损坏的, 并且避免重复下载
 * <br>使用etag进行校验:
 * <p>比缓存文件的etag<tt>Etag校验码</tt>和当前请求的etag<tt>Etag校验码</tt>, 如果
 * 一致则校验通过</p>
 * <p>当etag获取失败或不一致时
 * <br>比较本地文件的<tt>MD5校验码</tt>和大小与服务器返回的文件信息, 如果一致则校验通过</p>
 * </p>
 */
class FileChecker {

    private FileChecker() {}

    /**
     * Runs on the io scheduler. onErrorReturnItem turns a failed server lookup or a hashing error
     * into false rather than an error.
     */
    public static Observable<Boolean> checker(@NonNull final String url, @NonNull final Response<ResponseBody> response, @NonNull final File cacheFile) {
        return Observable.just(0).observeOn(Schedulers.io())
                .flatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Object o) {

                        // first eq check header etag
                        String serverEtag = DownloadUtils.getEtag(response.headers());
                        String cacheEtag = DownloadUtils.etag(cacheFile);
                        // An empty header ETag or a file that cannot be hashed counts as a
                        // mismatch and sends the check on to the server comparison.
                        if (TextUtils.isEmpty(serverEtag) || TextUtils.isEmpty(cacheEtag)) {
                            LogUtils.w("Etag获取失败 ['" + serverEtag + "' eq '" + cacheEtag + "']  url: " + url + "  output: " + cacheFile.getName());
                            return Observable.just(false);
                        } else if (cacheEtag.equalsIgnoreCase(serverEtag)) {
                            return Observable.just(true);
                        } else {
                            LogUtils.w("Etag不匹配['" + serverEtag + "' eq '" + cacheEtag + "']  url: " + url + "  output: " + cacheFile.getName());
                            return Observable.just(false);
                        }
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean etagCheckResult) {
                        // A true from the ETag step short-circuits, so no server request is made.
                        if (etagCheckResult) {
                            return Observable.just(true);
                        }
                        // second eq check server MD5 and file size
                        return RepositoryProvider.providerDownload().getFileInfoByServer(url)
                                .map(new Function<DownloadFileInfo, Boolean>() {
                                    @Override
                                    public Boolean apply(DownloadFileInfo downloadFileInfo) {
                                        String serverHash = downloadFileInfo.hash;
                                        String localHash = EncryptUtils.md5(cacheFile);
                                        if (!TextUtils.equals(serverHash, localHash)) {
                                            LogUtils.w("MD5不匹配 ['" + serverHash + "' eq '" + localHash + "']  url: " + url + "  output: " + cacheFile.getName());
                                        }
                                        // serverSize is read from the local cache file and
                                        // compared with the server's fileSize.
                                        long serverSize = FileUtils.size(cacheFile);
                                        if (serverSize != downloadFileInfo.fileSize) {
                                            LogUtils.w("fileSize不匹配 ['" + serverSize + "' eq '" + downloadFileInfo.fileSize + "']  url: " + url + "  output: " + cacheFile.getName());
                                        }
                                        return TextUtils.equals(serverHash, localHash) && serverSize == downloadFileInfo.fileSize;
                                    }
                                });
                    }
                })
                .onErrorReturnItem(false);
    }

    /**
     * 文件校验器
     *
     * @param downloadEntity 下载记录
     * @param output         文件输出路径
     * @return 是否校验成功
     */
    public static boolean checker(DownloadEntity downloadEntity, File output) {
        // The checks run in order and stop at the first failure: no record, a missing file, an
        // etag that differs from the record ignoring case, then a length that differs from
        // totalBytes.
        if (downloadEntity == null) {
            return false;
        } else if (!FileUtils.exists(output)) {
            return false;
        } else if (!DownloadUtils.etag(output).equalsIgnoreCase(downloadEntity.etag)) {
            LogUtils.i("缓存文件 Etag不匹配   cache: " + output.getAbsolutePath());
            return false;
        } else if (output.length() != downloadEntity.totalBytes) {
            LogUtils.i("缓存文件 Length不匹配   cache: " + output.getAbsolutePath());
            return false;
        }
        return true;
    }
}
