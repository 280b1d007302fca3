package com.evneren.gugu.data;

import java.io.File;

public class DataLayer {

    public static void changeBaseUrl(String text) {
        // MANUAL
    }

    public static void changeStorageDir(File file, File file1) {
        // MANUAL
    }

    public static void ensure(String text, Object obj) {
        // MANUAL
    }

    public static interface OnGlobalErrorCodeHandler {
        boolean onGlobalErrorCodeHandle(String text, String text1);
    }
}
