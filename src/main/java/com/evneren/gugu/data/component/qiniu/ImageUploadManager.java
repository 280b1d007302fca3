package com.evneren.gugu.data.component.qiniu;

import android.util.Pair;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.lib.core.common.ImageSize;
import io.reactivex.ObservableSource;
import java.io.File;

public class ImageUploadManager {

    public static Object checkValidity(String text, UploadConfig uploadConfig) {
        // MANUAL
    }

    public static Object upload(File file) {
        // MANUAL
    }

    public static ObservableSource<Pair<String,ImageSize>> upload(String text, File file) {
        // MANUAL
    }

    public static ObservableSource<Pair<String,ImageSize>> upload(String text, File file, UploadConfig uploadConfig) {
        // MANUAL
    }
}
