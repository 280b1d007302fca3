/*
 * Serves local media queries as RxJava Observables by delegating to MediaDataSource, after light
 * argument cleanup: FileType arrays become audio MIME strings, blank search keywords fall back to
 * the full audio list, and bad paging values are replaced. It has no remote API, so the base
 * ResponseRepository is given null. It can also walk a directory tree on the io scheduler and ask
 * the system media scanner to index each readable .mp3 it finds.
 */
package com.evneren.gugu.data.repository;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.local.provide.MediaDataSource;
import com.evneren.gugu.data.model.media.ImageBucket;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaRepository extends ResponseRepository<Void> {

    private final MediaDataSource mediaDataSource;

    public MediaRepository(MediaDataSource mediaDataSource) {
        super(null);
        this.mediaDataSource = mediaDataSource;
    }

    public Observable<List<LocalVideoInfo>> getLocalVideos() {
        return mediaDataSource.getLocalVideos();
    }

    public Observable<List<LocalAudioInfo>> getLocalAudios() {
        // The cast picks the String[] overload, since a bare null would match both array
        // overloads; the null is then passed straight to the data source.
        return getLocalAudios((String[])null);
    }

    public Observable<List<LocalAudioInfo>> getLocalAudios(@Nullable FileType[] fileType) {
        String[] mimeTypes = null;
        if (!ArrayUtils.isEmpty(fileType)) {
            mimeTypes = new String[fileType.length];
            for (int i = 0; i < fileType.length; i++) {
                // Only the first extension of each FileType is used, lower-cased, so a type whose
                // first extension is MP3 becomes audio/mp3. Input that ArrayUtils.isEmpty reports
                // as empty leaves mimeTypes null.
                mimeTypes[i] = "audio/" + fileType[i].getExtensions()[0].toLowerCase();
            }
        }
        return getLocalAudios(mimeTypes);
    }

    public Observable<List<LocalAudioInfo>> getLocalAudios(@Nullable String[] fileMimeType) {
        return mediaDataSource.getLocalAudios(fileMimeType);
    }

    public Observable<List<LocalAudioInfo>> searchLocalAudio(@Nullable String[] fileMimeType, @Nullable String keyword) {
        // A null or whitespace-only keyword returns the unfiltered list; otherwise the trimmed
        // keyword is searched, so "  song " is sent as "song".
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return mediaDataSource.getLocalAudios(fileMimeType);
        }
        return mediaDataSource.searchLocalAudio(fileMimeType, keyword.trim());
    }

    public Observable<List<File>> getLocalImages(@Nullable String bucketId, @Nullable String[] fileMimeType) {
        return mediaDataSource.getLocalImages(bucketId, fileMimeType);
    }

    public Observable<List<File>> getLocalImages(@Nullable String bucketId, @Nullable String[] fileMimeType, int pageIndex, int pageSize) {
        // Non-positive paging values are replaced, so pageIndex 0 with pageSize -5 becomes page 1
        // of 30 images.
        if (pageSize <= 0) {
            pageSize = 30;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        return mediaDataSource.getLocalImages(bucketId, fileMimeType, pageIndex, pageSize);
    }

    public Observable<List<ImageBucket>> getLocalImageBuckets(@Nullable String[] fileMimeType) {
        return mediaDataSource.getLocalImageBuckets(fileMimeType);
    }

    public Observable<Boolean> scannerMusicFile(@NonNull File src, @Nullable String[] music) {
        // observeOn moves the map, and thus the whole directory walk, onto the io scheduler. The
        // stream emits true once the walk returns, and the set only feeds the logged count.
        return Observable.just(src)
                .observeOn(Schedulers.io())
                .map(new Function<File, Boolean>() {
                    @Override
                    public Boolean apply(File src) {
                        long startTime = System.currentTimeMillis();
                        Set<File> executeFiles = new HashSet<>();
                        scannerMusicFile(src, executeFiles);
                        LogUtils.d("scannerMusicFile()  duration: "
                                + (System.currentTimeMillis() - startTime)
                                + ",  count: "
                                + executeFiles.size());
                        return true;
                    }
                });
    }

    private static void scannerMusicFile(File src, Collection<File> executeFiles) {
        if (src == null) {
            return;
        }
        if (src.isDirectory()) {
            // Hidden directories and any directory holding a .nomedia file are skipped with all
            // their contents, as are unreadable directories and ones with no listed files.
            if (src.getName().startsWith(".") || new File(src, ".nomedia").exists()) {
                return;
            }
            if (!src.canRead()) {
                return;
            }
            File[] files = src.listFiles();
            if (ArrayUtils.isEmpty(files)) {
                return;
            }
            for (File file : files) {
                scannerMusicFile(file, executeFiles);
            }
        } else {
            // Only names ending in lower-case .mp3 are taken, so song.MP3 is ignored. Each
            // readable match is collected and gets its own media-scan broadcast.
            if (!src.getName().endsWith(".mp3")) {
                return;
            }

            if (!src.canRead()) {
                return;
            }
            executeFiles.add(src);
            AppUtils.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(src))); //通知扫描
        }
    }
}
