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
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String suffix = dot >= 0 ? name.substring(dot) : ".jpg";
        String key = PATH_USER_PICS + "pic_" + SettingsManagement.getUserId() + "_"
                + TimeUtil.getCurrentTimeStr() + "_" + Math.abs(file.getAbsolutePath().hashCode()) + suffix;
        return upload(key, file);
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
