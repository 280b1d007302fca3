package com.evneren.gugu.data.component.qiniu;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.model.ImageFilter;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Uploads an image and then has it checked by the content filters of the upload config. The result
 * is the key with the image's size.
 */
public class ImageUploadManager {

    private static final String PATH_USER_PICS = "app/users/pic/";

    /**
     * Uploads under a new key of the user's pictures.
     */
    public static Observable<Pair<String, ImageSize>> upload(File file) {
        return upload(file, UploadConfig.fromDefault());
    }

    /**
     * Uploads the files one after the other, each under a new key of the user's pictures; emits
     * the results in the files' order once all are done. No files give an empty list.
     */
    public static Observable<List<Pair<String, ImageSize>>> upload(List<File> files) {
        return upload(files, UploadConfig.fromDefault());
    }

    public static Observable<List<Pair<String, ImageSize>>> upload(List<File> files, final UploadConfig config) {
        if (CollectionUtils.isEmpty(files)) {
            return Observable.just((List<Pair<String, ImageSize>>) new ArrayList<Pair<String, ImageSize>>());
        }
        return Observable.fromIterable(files)
                .concatMap(new Function<File, ObservableSource<Pair<String, ImageSize>>>() {
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(File file) {
                        return upload(file, config);
                    }
                })
                .toList()
                .toObservable();
    }

    /**
     * Uploads each file under its key of the map, in the map's order; emits, once all are done,
     * each key with its public url.
     */
    public static Observable<List<Pair<String, String>>> upload(Map<String, File> files, final UploadConfig config) {
        return Observable.fromIterable(files.entrySet())
                .concatMap(new Function<Map.Entry<String, File>, ObservableSource<Pair<String, String>>>() {
                    @Override
                    public ObservableSource<Pair<String, String>> apply(Map.Entry<String, File> entry) {
                        return upload(entry.getKey(), entry.getValue(), config)
                                .map(new Function<Pair<String, ImageSize>, Pair<String, String>>() {
                                    @Override
                                    public Pair<String, String> apply(Pair<String, ImageSize> pair) {
                                        return new Pair<>(pair.first, QiniuUtil.fixQiniuPublicUrl(pair.first));
                                    }
                                });
                    }
                })
                .toList()
                .toObservable();
    }

    /**
     * Uploads under a new key of the user's pictures, checked by the config's filters.
     */
    public static Observable<Pair<String, ImageSize>> upload(File file, UploadConfig config) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String suffix = dot >= 0 ? name.substring(dot) : ".jpg";
        String key = PATH_USER_PICS + "pic_" + SettingsManagement.getUserId() + "_"
                + TimeUtil.getCurrentTimeStr() + "_" + Math.abs(file.getAbsolutePath().hashCode()) + suffix;
        return upload(key, file, config);
    }

    public static Observable<Pair<String, ImageSize>> upload(String saveKey, File file) {
        return upload(saveKey, file, UploadConfig.fromDefault());
    }

    public static Observable<Pair<String, ImageSize>> upload(final String saveKey, final File file, final UploadConfig config) {
        return FileUploadManager.upload(saveKey, file)
                .flatMap(new Function<UploadInfo, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(UploadInfo uploadInfo) {
                        return checkValidity(saveKey, config);
                    }
                })
                .map(new Function<String, Pair<String, ImageSize>>() {
                    @Override
                    public Pair<String, ImageSize> apply(String key) {
                        return new Pair<>(key, BitmapUtils.getImageSize(file));
                    }
                });
    }

    /**
     * Runs the config's image filters one after the other on the uploaded key; a filter that
     * refuses ends the stream with its error. Emits the key when all pass.
     */
    public static Observable<String> checkValidity(@NonNull final String saveKey, @NonNull UploadConfig config) {
        if (CollectionUtils.isEmpty(config.imageFilters)) {
            return Observable.just(saveKey);
        }
        return Observable.fromIterable(config.imageFilters)
                .concatMap(new Function<ImageFilter, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(ImageFilter filter) {
                        return filter.valid(saveKey);
                    }
                })
                .ignoreElements()
                .andThen(Observable.just(saveKey));
    }
}
