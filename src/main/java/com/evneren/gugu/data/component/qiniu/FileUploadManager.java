package com.evneren.gugu.data.component.qiniu;

import java.io.File;
import java.util.Map;

public class FileUploadManager {

    public static Object upload(String text, File file) {
        // MANUAL
    }

    public static Object uploadProgress(Map<String,File> map) {
        // MANUAL
    }

    public static Object uploadProgress(String text, File file) {
        // MANUAL
    }

    public static Object uploadVideoProgress(Map<String,File> map) {
        // MANUAL
    }

    public static Object uploadVideoProgress(String text, File file) {
        // MANUAL
    }
}
