package com.evneren.gugu.data.component.download;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Writes a download response into the cache file and emits the share written so far, from 0 to
 * 1; exactly 1 is emitted once, after the whole body is in the file. A partial (206) response is
 * appended to the bytes already there, any other response replaces them.
 */
public final class ResponseToFileObservable {

    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress is emitted at most once per this share of the total.
     */
    private static final double STEP = 0.01;

    private ResponseToFileObservable() {
    }

    public static Observable<Double> create(@NonNull final Response<ResponseBody> response, @NonNull final File cacheFile) {
        return Observable.create(new ObservableOnSubscribe<Double>() {
            @Override
            public void subscribe(ObservableEmitter<Double> emitter) throws Exception {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download failed, code: " + response.code());
                }
                boolean append = response.code() == 206 && cacheFile.exists();
                long total = DownloadUtils.getTotalContentLength(response);
                File parent = cacheFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                long written = append ? cacheFile.length() : 0;
                double lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(cacheFile, append)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while (!emitter.isDisposed() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (total > 0) {
                            double percent = (double) written / total;
                            if (percent < 1 && percent - lastPercent >= STEP) {
                                lastPercent = percent;
                                emitter.onNext(percent);
                            }
                        }
                    }
                    out.flush();
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(1.0);
                    emitter.onComplete();
                }
            }
        });
    }
}
