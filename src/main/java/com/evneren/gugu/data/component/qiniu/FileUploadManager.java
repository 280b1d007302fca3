/*
 * Turns qiniu SDK uploads into RxJava observables. A single upload first fetches a token from the
 * qiniu repository (a video token for video uploads), then put wraps UploadManager.put so that
 * progress and completion become emissions. When the token is rejected, the token is reset and the
 * chain is retried, at most UploadConfig.DEFAULT_RETRY_COUNT times. Batch uploads merge the single
 * streams and fold them into one shared BatchUploadInfo. All uploads use one lazily built
 * UploadManager.
 */
package com.evneren.gugu.data.component.qiniu;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Uploads files to the qiniu file host under a given key. Progress is reported as UploadInfo
 * (percent from 0 to 1, the last one is 1); batches as BatchUploadInfo with the mean percent.
 */
public class FileUploadManager {

    /**
     * Built on the first uploadManager call and reused after that; the setting is read only then,
     * so later changes to it are not seen.
     */
    private static UploadManager sUploadManager;

    /**
     * The upload host is qiniu's own unless the "qiniu_upload_url" setting names another one
     * (a URL; the zone takes its host and port, the scheme chooses https).
     */
    public static synchronized UploadManager uploadManager() {
        if (sUploadManager == null) {
            String uploadUrl = SettingsManagement.global().getString("qiniu_upload_url");
            if (TextUtils.isEmpty(uploadUrl)) {
                sUploadManager = new UploadManager();
            } else {
                // The URL's authority (host and optional port) becomes the only upload host of a
                // fixed zone; any scheme other than "https" gives plain HTTP.
                Uri upload = Uri.parse(uploadUrl);
                sUploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new FixedZone(new String[]{upload.getEncodedAuthority()}))
                        .useHttps("https".equals(upload.getScheme()))
                        .build());
            }
        }
        return sUploadManager;
    }

    /**
     * Emits only the finished upload.
     */
    public static Observable<UploadInfo> upload(String saveKey, File file) {
        return uploadProgress(saveKey, file).filter(new Predicate<UploadInfo>() {
            @Override
            public boolean test(UploadInfo uploadInfo) {
                // Only the completion handler emits percent 1, so this passes a single item for
                // each successful upload, while errors still pass through.
                return uploadInfo.percent >= 1;
            }
        });
    }

    public static Observable<UploadInfo> uploadProgress(String saveKey, File file) {
        return uploadProgress(saveKey, file, false);
    }

    public static Observable<BatchUploadInfo> uploadProgress(Map<String, File> files) {
        return uploadProgress(files, false);
    }

    public static Observable<UploadInfo> uploadVideoProgress(String saveKey, File file) {
        return uploadProgress(saveKey, file, true);
    }

    public static Observable<BatchUploadInfo> uploadVideoProgress(Map<String, File> files) {
        return uploadProgress(files, true);
    }

    private static Observable<BatchUploadInfo> uploadProgress(Map<String, File> files, boolean video) {
        // The same batch object is changed in place and emitted on every update, so a subscriber
        // that needs a snapshot must copy it.
        final BatchUploadInfo batch = new BatchUploadInfo();
        batch.items = new ArrayList<>();
        List<Observable<UploadInfo>> uploads = new ArrayList<>();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            UploadInfo item = new UploadInfo();
            // Each item is registered up front at percent 0, so files that have not reported yet
            // still pull the mean down.
            item.saveKey = entry.getKey();
            batch.items.add(item);
            uploads.add(uploadProgress(entry.getKey(), entry.getValue(), video));
        }
        // An empty map finishes at once with a complete batch, which also avoids dividing by zero
        // below.
        if (uploads.isEmpty()) {
            batch.totalPercent = 1;
            return Observable.just(batch);
        }
        // merge runs the uploads at the same time, and an error from any one of them ends the
        // whole batch stream.
        return Observable.merge(uploads).map(new Function<UploadInfo, BatchUploadInfo>() {
            @Override
            public BatchUploadInfo apply(UploadInfo uploadInfo) {
                double total = 0;
                for (UploadInfo item : batch.items) {
                    // Items are matched by save key; the map keys are unique, so each update
                    // changes exactly one item.
                    if (TextUtils.equals(item.saveKey, uploadInfo.saveKey)) {
                        item.percent = uploadInfo.percent;
                    }
                    total += item.percent;
                }
                // Example with three files at 1, 0.5 and 0: a total of 1.5 over 3 items gives 0.5.
                batch.totalPercent = total / batch.items.size();
                return batch;
            }
        });
    }

    private static Observable<UploadInfo> uploadProgress(final String saveKey, final File file, final boolean video) {
        // The token observable is chosen when the chain is built, but its fetch runs on each
        // subscription and each retry.
        Observable<String> token = video
                ? RepositoryProvider.providerQiniu().getTokenVideo()
                : RepositoryProvider.providerQiniu().getToken();
        return token.flatMap(new Function<String, ObservableSource<UploadInfo>>() {
            @Override
            public ObservableSource<UploadInfo> apply(String token) {
                return put(saveKey, file, token);
            }
        }).retry(UploadConfig.DEFAULT_RETRY_COUNT, new Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) {
                // Only errors flagged NEED_RETRY resubscribe, which repeats the token fetch and
                // the put; cancellation and other failures reach the subscriber at once.
                return throwable instanceof UploadException
                        && ((UploadException) throwable).getErrorFlag() == UploadException.ERROR_FLAG_NEED_RETRY;
            }
        });
    }

    private static Observable<UploadInfo> put(final String saveKey, final File file, final String token) {
        // The upload starts only when this observable is subscribed to, and each retry starts a
        // new put.
        return Observable.create(new ObservableOnSubscribe<UploadInfo>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<UploadInfo> emitter) {
                // The first three arguments leave extra parameters and the MIME type unset and
                // turn CRC checking off; the last two tie progress and cancellation to the
                // emitter.
                UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // The finished state is sent from the completion handler only.
                        if (percent < 1 && !emitter.isDisposed()) {
                            emitter.onNext(newInfo(key, percent));
                        }
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Disposing the subscription makes the SDK see a cancellation and stop the
                        // upload.
                        return emitter.isDisposed();
                    }
                });
                uploadManager().put(file, saveKey, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (UploadConfig.DEBUG) {
                            LogUtils.d("FileUploadManager.complete() key " + key + " " + info);
                        }
                        // After disposal the emitter takes no more events, so the result is only
                        // logged.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (info.isOK()) {
                            // Percent 1 is sent only here, after the server has accepted the file,
                            // and then the stream completes.
                            emitter.onNext(newInfo(saveKey, 1));
                            emitter.onComplete();
                        } else if (info.isCancelled()) {
                            emitter.onError(new UploadException(UploadException.ERROR_FLAG_CANCELLED, "上传已取消"));
                        } else if (info.statusCode == 401 || info.statusCode == ResponseInfo.InvalidToken) {
                            // The token has expired: fetch a new one and try again.
                            RepositoryProvider.providerQiniu().resetToken();
                            // Only this flag is retried by uploadProgress; both HTTP 401 and the
                            // SDK's InvalidToken code end up here.
                            emitter.onError(new UploadException(UploadException.ERROR_FLAG_NEED_RETRY, info.error));
                        } else {
                            // Other failures are not retried; the SDK's error text is used when
                            // present, or else a fixed message.
                            emitter.onError(new UploadException(UploadException.ERROR_FLAG_UNKNOWN,
                                    TextUtils.isEmpty(info.error) ? "上传失败" : info.error));
                        }
                    }
                }, options);
            }
        });
    }

    /**
     * Builds the progress item for both partial and final reports.
     */
    private static UploadInfo newInfo(String saveKey, double percent) {
        UploadInfo info = new UploadInfo();
        info.saveKey = saveKey;
        info.percent = percent;
        return info;
    }
}
