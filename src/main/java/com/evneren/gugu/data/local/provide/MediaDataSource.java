/*
 * Reads the device's shared media store and turns its rows into app models: videos, audio files,
 * image folders with counts, and image files. Each public method returns an Observable that emits
 * a single placeholder value and then runs the query and row mapping in a map step on an RxJava io
 * thread. Queries go through ContentQueryBuilder, which returns each row as a
 * column-name-to-string map. Optional MIME-type, name and folder filters are built as SQL
 * selection strings with ? placeholders and matching argument lists. Rows whose file path is
 * empty, or whose file is missing or zero-length, are dropped before any model is built.
 */
package com.evneren.gugu.data.local.provide;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.local.utils.ContentQueryBuilder;
import com.evneren.gugu.data.model.media.ImageBucket;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediaDataSource {
    /**
     * Alias given to the COUNT(*) column in the image-bucket query; the same constant is the key
     * used to read the count back out of each row map, so the projection and the lookup must keep
     * using it together.
     */
    private static final String COLUMN_NAME_COUNT = "COLUMN_NAME_COUNT";

    /**
     * Emits one list of local videos, newest DATE_MODIFIED first, with the store's values
     * completed by reading each file's own metadata.
     */
    public Observable<List<LocalVideoInfo>> getLocalVideos() {
        // The emitted 0 only triggers the chain; observeOn moves the map function, and so the
        // blocking query and file reads, onto an io scheduler thread.
        return Observable.just(0).observeOn(Schedulers.io()).map(new Function<Integer, List<LocalVideoInfo>>() {
            @Override
            public List<LocalVideoInfo> apply(Integer integer) {
                List<Map<String, String>> queryResults = ContentQueryBuilder.with(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        .projection(
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.DISPLAY_NAME
                        )
                        .orderBy(MediaStore.Video.Media.DATE_MODIFIED).orderDirection(" DESC")
                        .build().query();
                List<LocalVideoInfo> localVideoInfos = new ArrayList<>();
                if (!CollectionUtils.isEmpty(queryResults)) {
                    for (Map<String, String> row : queryResults) {
                        // Every column arrives as a string and is parsed here; size uses parseLong
                        // because file sizes can exceed the int range.
                        int _id = TypeParseUtil.parseInt(row.get(MediaStore.Video.Media._ID));
                        String path = row.get(MediaStore.Video.Media.DATA);
                        int durationInMillis = TypeParseUtil.parseInt(row.get(MediaStore.Video.Media.DURATION));
                        String mime_type = row.get(MediaStore.Video.Media.MIME_TYPE);
                        long size = TypeParseUtil.parseLong(row.get(MediaStore.Video.Media.SIZE));
                        String name = row.get(MediaStore.Video.Media.DISPLAY_NAME);
                        // Only rows with a non-empty path that passes FileUtils.exists are turned
                        // into models, so store entries for files no longer present are left out
                        // of the result.
                        if (!TextUtils.isEmpty(path) && FileUtils.exists(new File(path))) {
                            // 有些视频没库存时长, 再取一次, 有些视频没库存分辨率, 再取一次
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // Any exception while reading one file's metadata is logged and skips
                            // only that video; the loop goes on with the next row.
                            try {
                                retriever.setDataSource(path);
                                // The store's MIME type wins; the file's own metadata is asked
                                // only when the store left it empty.
                                if (TextUtils.isEmpty(mime_type)) {
                                    mime_type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                                }
                                String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                String sRotation = "0";
                                // The rotation metadata key is only requested on API 17
                                // (JELLY_BEAN_MR1) and above; on older devices the rotation string
                                // stays "0".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    sRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                }

                                // A stored duration of zero or less is treated as missing and
                                // replaced by the duration read from the file itself.
                                if (durationInMillis <= 0) {
                                    String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    durationInMillis = TypeParseUtil.parseInt(sDuration);
                                }

                                // Rotation is parsed with 0 and width and height with -1 as the
                                // second argument, while the duration above is parsed with the
                                // one-argument form.
                                int rotation = TypeParseUtil.parseInt(sRotation, 0);
                                int width = TypeParseUtil.parseInt(sWidth, -1);
                                int height = TypeParseUtil.parseInt(sHeight, -1);

                                LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                                localVideoInfo.localVideoId = _id;
                                localVideoInfo.videoFile = new File(path);
                                localVideoInfo.mimeType = mime_type;
                                // Milliseconds become whole seconds, rounded down: 125999 ms gives
                                // 125.999, floored to 125.
                                localVideoInfo.duration = (int) Math.floor(durationInMillis * 0.001);
                                localVideoInfo.size = size;
                                localVideoInfo.rotation = rotation;
                                localVideoInfo.width = width;
                                localVideoInfo.height = height;
                                localVideoInfo.name = name;
                                localVideoInfos.add(localVideoInfo);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            } finally {
                                // release runs in finally so the retriever is freed whether or not
                                // extraction succeeded; an exception from release itself is only
                                // logged.
                                try {
                                    retriever.release();
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            }
                        }
                    }
                }
                return localVideoInfos;
            }
        });
    }

    /**
     * Emits local audio files, newest DATE_MODIFIED first, optionally limited to the given MIME
     * types; a null or empty array means no filter.
     */
    public Observable<List<LocalAudioInfo>> getLocalAudios(@Nullable final String[] mime_types) {
        return Observable.just(0).observeOn(Schedulers.io()).map(new Function<Integer, List<LocalAudioInfo>>() {
            @Override
            public List<LocalAudioInfo> apply(Integer integer) {

                String selection = null;
                String[] selectionArgs = null;
                if (!ArrayUtils.isEmpty(mime_types)) {

                    // Each MIME type adds one "mime_type=? or " clause, and the trailing " or " is
                    // cut off afterwards; for two types this yields "mime_type=? or mime_type=?".
                    StringBuilder selectionBuilder = new StringBuilder();
                    for (String mime_type : mime_types) {
                        selectionBuilder.append(MediaStore.Audio.Media.MIME_TYPE).append("=?").append(" or ");
                    }
                    selectionBuilder.delete(selectionBuilder.length() - " or ".length(), selectionBuilder.length());
                    selection = selectionBuilder.toString();
                    // The caller's array is used directly as the argument list, one value per
                    // placeholder, in the same order as the clauses.
                    selectionArgs = mime_types;
                }
                List<Map<String, String>> queryResults = ContentQueryBuilder.with(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        .projection(
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME
                        )
                        .selection(selection, selectionArgs)
                        .orderBy(MediaStore.Audio.Media.DATE_MODIFIED).orderDirection(" DESC")
                        .build().query();
                List<LocalAudioInfo> localAudioInfos = new ArrayList<>();
                if (!CollectionUtils.isEmpty(queryResults)) {
                    for (Map<String, String> row : queryResults) {
                        int _id = TypeParseUtil.parseInt(row.get(MediaStore.Audio.Media._ID));
                        String path = row.get(MediaStore.Audio.Media.DATA);
                        int durationInMillis = TypeParseUtil.parseInt(row.get(MediaStore.Audio.Media.DURATION));
                        String mime_type = row.get(MediaStore.Audio.Media.MIME_TYPE);
                        long size = TypeParseUtil.parseLong(row.get(MediaStore.Audio.Media.SIZE));
                        String name = row.get(MediaStore.Audio.Media.DISPLAY_NAME);
                        // Unlike the video query, existence is judged by File.length, which is 0
                        // for a missing file, so missing and empty files are both skipped by the
                        // length check below.
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            long len = file.length();
                            if (len <= 0) {
                                continue;
                            }
                            try {
                                LocalAudioInfo localAudioInfo = new LocalAudioInfo();
                                localAudioInfo.localAudioId = _id;
                                localAudioInfo.audioFile = new File(path);
                                localAudioInfo.mimeType = mime_type;
                                // Same rounding as for videos: the stored milliseconds are floored
                                // to whole seconds, so 999 ms gives 0.
                                localAudioInfo.duration = (int) Math.floor(durationInMillis * 0.001);
                                localAudioInfo.size = size;
                                localAudioInfo.name = name;
                                localAudioInfos.add(localAudioInfo);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }
                    }
                }
                return localAudioInfos;
            }
        });
    }

    /**
     * Like getLocalAudios, but can also filter on the display name containing searchKey; an empty
     * key leaves only the MIME filter.
     */
    public Observable<List<LocalAudioInfo>> searchLocalAudio(@Nullable final String[] mime_types, @NonNull final String searchKey) {
        return Observable.just(0).observeOn(Schedulers.io()).map(new Function<Integer, List<LocalAudioInfo>>() {
            @Override
            public List<LocalAudioInfo> apply(Integer integer) {
                String selection = null;
                List<String> selectionArgs = null;
                if (!ArrayUtils.isEmpty(mime_types)) {
                    StringBuilder selectionBuilder = new StringBuilder();
                    for (String mime_type : mime_types) {
                        selectionBuilder.append(MediaStore.Audio.Media.MIME_TYPE).append("=?").append(" or ");
                    }
                    selectionBuilder.delete(selectionBuilder.length() - " or ".length(), selectionBuilder.length());
                    selection = selectionBuilder.toString();
                    // The array is copied into an ArrayList because Arrays.asList gives a
                    // fixed-size list, and the search pattern still has to be appended to it
                    // below.
                    selectionArgs = new ArrayList<>(Arrays.asList(mime_types));
                }

                if (!TextUtils.isEmpty(searchKey)) {
                    if (selectionArgs == null) {
                        selectionArgs = new ArrayList<>();
                    }
                    // When no MIME filter exists, " 1=1 " is a condition that always holds, so the
                    // combined string still has a valid left side for the and.
                    if (TextUtils.isEmpty(selection)) {
                        selection = " 1=1 ";
                    }
                    // The parentheses matter because SQL and binds tighter than or; without them
                    // the name condition would attach only to the last MIME alternative. With two
                    // types and key "abc" the result is "(mime_type=? or mime_type=?) and
                    // _display_name like ?".
                    selection = "(" + selection + ") and " + MediaStore.Audio.Media.DISPLAY_NAME + " like ?";
                    // The % wildcards on both sides make like match the key anywhere in the name;
                    // the key itself goes in as a bound argument, not pasted into the SQL.
                    selectionArgs.add("%" + searchKey + "%");
                }

                List<Map<String, String>> queryResults = ContentQueryBuilder.with(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        .projection(
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME
                        )
                        .selection(selection, selectionArgs)
                        .orderBy(MediaStore.Audio.Media.DATE_MODIFIED).orderDirection(" DESC")
                        .build().query();
                List<LocalAudioInfo> localAudioInfos = new ArrayList<>();
                if (!CollectionUtils.isEmpty(queryResults)) {
                    for (Map<String, String> row : queryResults) {
                        int _id = TypeParseUtil.parseInt(row.get(MediaStore.Audio.Media._ID));
                        String path = row.get(MediaStore.Audio.Media.DATA);
                        int durationInMillis = TypeParseUtil.parseInt(row.get(MediaStore.Audio.Media.DURATION));
                        String mime_type = row.get(MediaStore.Audio.Media.MIME_TYPE);
                        long size = TypeParseUtil.parseLong(row.get(MediaStore.Audio.Media.SIZE));
                        String name = row.get(MediaStore.Audio.Media.DISPLAY_NAME);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            long len = file.length();
                            if (len <= 0) {
                                continue;
                            }
                            try {
                                LocalAudioInfo localAudioInfo = new LocalAudioInfo();
                                localAudioInfo.localAudioId = _id;
                                localAudioInfo.audioFile = new File(path);
                                localAudioInfo.mimeType = mime_type;
                                localAudioInfo.duration = (int) Math.floor(durationInMillis * 0.001);
                                localAudioInfo.size = size;
                                localAudioInfo.name = name;
                                localAudioInfos.add(localAudioInfo);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }
                    }
                }
                return localAudioInfos;
            }
        });
    }

    /**
     * Emits the image folders, grouped by bucket display name, each with its image count and a
     * cover file, preceded by a synthetic all-images entry.
     */
    public Observable<List<ImageBucket>> getLocalImageBuckets(@Nullable final String[] mime_types) {
        return Observable.just(0).observeOn(Schedulers.io()).map(new Function<Integer, List<ImageBucket>>() {
            @Override
            public List<ImageBucket> apply(Integer integer) {
                String selection = null;
                List<String> selectionArgs = null;
                if (!ArrayUtils.isEmpty(mime_types)) {

                    // The clauses and their arguments are added in the same loop, so the
                    // placeholders and values always line up one to one.
                    StringBuilder selectionBuilder = new StringBuilder();
                    selectionArgs = new ArrayList<>();
                    for (String mime_type : mime_types) {
                        selectionBuilder.append(MediaStore.Images.Media.MIME_TYPE).append("=? or ");
                        selectionArgs.add(mime_type);
                    }
                    selectionBuilder.delete(selectionBuilder.length() - " or ".length(), selectionBuilder.length());
                    selection = selectionBuilder.toString();
                }
                // Grouping on bucket_display_name makes the query return one row per folder, with
                // COUNT(*) giving its image count; DATA and DATE_MODIFIED are bare columns in a
                // grouped query, so the row the database picks for each group supplies the cover
                // path.
                List<Map<String, String>> queryResults = ContentQueryBuilder.with(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .projection(MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                "COUNT(*) AS " + COLUMN_NAME_COUNT)
                        .selection(selection, selectionArgs)
                        .groupBy("bucket_display_name")
                        .orderBy(MediaStore.Images.Media.DATE_MODIFIED).orderDirection(" DESC")
                        .build().query();
                List<ImageBucket> imageBuckets = new ArrayList<>();
                if (!CollectionUtils.isEmpty(queryResults)) {
                    for (Map<String, String> row : queryResults) {
                        ImageBucket imageBucket = new ImageBucket();
                        imageBucket.bucketName = row.get(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        // bucketName and displayName are both set to the store's folder name here;
                        // only the all-images entry below gives them different values.
                        imageBucket.displayName = row.get(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        imageBucket.imageCount = TypeParseUtil.parseInt(row.get(COLUMN_NAME_COUNT));
                        String path = row.get(MediaStore.Images.Media.DATA);
                        // A folder with no path still gets an entry, just with a null cover.
                        if (TextUtils.isEmpty(path)) {
                            imageBucket.coverImage = null;
                        } else {
                            imageBucket.coverImage = new File(path);
                        }
                        // Folders whose count parses to zero or less are left out, so every listed
                        // folder has at least one image.
                        if (imageBucket.imageCount > 0) {
                            imageBuckets.add(imageBucket);
                        }
                    }
                }
                // The all-images entry has a null bucketName, which fits getLocalImages, where an
                // empty folder name applies no folder filter.
                ImageBucket allImages = new ImageBucket();
                allImages.bucketName = null;
                allImages.displayName = "全部图片";
                if (imageBuckets.isEmpty()) {
                    allImages.imageCount = 0;
                    allImages.coverImage = null;
                } else {
                    // The total is the sum of the kept folders' counts: folders of 12 and 30
                    // images give 42.
                    long totalImageCount = 0;
                    for (ImageBucket imageBucket : imageBuckets) {
                        totalImageCount += imageBucket.imageCount;
                    }
                    allImages.imageCount = totalImageCount;
                    // The first kept folder supplies the cover, which under the DATE_MODIFIED
                    // descending order is the first folder row returned by the query.
                    allImages.coverImage = imageBuckets.get(0).coverImage;
                }
                // Inserted at index 0 in every case, so the returned list is never empty: with no
                // images it holds just this entry with count 0 and no cover.
                imageBuckets.add(0, allImages);
                return imageBuckets;
            }
        });
    }

    /**
     * Passes -1 for both page and pageSize on to the paged overload.
     */
    public Observable<List<File>> getLocalImages(@Nullable final String bucket_display_name, @Nullable final String[] mime_types) {
        return getLocalImages(bucket_display_name, mime_types, -1, -1);
    }

    /**
     * Emits image files, newest DATE_MODIFIED first, optionally filtered by MIME types and by
     * folder name, with page and pageSize passed to the query builder's limit.
     */
    public Observable<List<File>> getLocalImages(@Nullable final String bucket_display_name, @Nullable final String[] mime_types, final int page, final int pageSize) {
        return Observable.just(0).observeOn(Schedulers.io()).map(new Function<Integer, List<File>>() {
            @Override
            public List<File> apply(Integer integer) {
                String selection = null;
                List<String> selectionArgs = null;
                if (!ArrayUtils.isEmpty(mime_types)) {
                    StringBuilder selectionBuilder = new StringBuilder();
                    selectionArgs = new ArrayList<>();
                    for (String mime_type : mime_types) {
                        selectionBuilder.append(MediaStore.Images.Media.MIME_TYPE).append("=? or ");
                        selectionArgs.add(mime_type);
                    }
                    selectionBuilder.delete(selectionBuilder.length() - " or ".length(), selectionBuilder.length());
                    selection = selectionBuilder.toString();
                }
                // The folder filter is and-ed onto the MIME clauses in parentheses, with " 1=1 "
                // standing in when there are none; with one type and folder "Camera" the selection
                // is "(mime_type=?) and bucket_display_name=?".
                if (!TextUtils.isEmpty(bucket_display_name)) {
                    if (selectionArgs == null)
                        selectionArgs = new ArrayList<>();
                    if (TextUtils.isEmpty(selection))
                        selection = " 1=1 ";
                    selection = "(" + selection + ") and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
                    selectionArgs.add(bucket_display_name);
                }
                List<Map<String, String>> queryResults = ContentQueryBuilder.with(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .projection(MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_MODIFIED)
                        .selection(selection, selectionArgs)
                        .orderBy(MediaStore.Images.Media.DATE_MODIFIED).orderDirection(" DESC")
                        .limit(page, pageSize)
                        .build().query();
                List<File> images = new ArrayList<>();
                if (!CollectionUtils.isEmpty(queryResults)) {
                    for (Map<String, String> row : queryResults) {
                        String path = row.get(MediaStore.Images.Media.DATA);
                        // Rows with an empty path, or whose file has length zero or is missing,
                        // are skipped, so the returned list may hold fewer files than the rows
                        // returned for the requested page.
                        if (TextUtils.isEmpty(path))
                            continue;
                        File file = new File(path);
                        long len = file.length();
                        if (len <= 0)
                            continue;
                        images.add(file);
                    }
                }
                return images;
            }
        });
    }

}
