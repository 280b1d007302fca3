package com.evneren.lib.core.common;

import java.io.File;
import java.io.InputStream;

public class FileUtils {

    public static boolean copy(File file, File file1) {
        // MANUAL
    }

    public static void createNewFile(File file) {
        // MANUAL
    }

    public static void deleteFile(File file) {
        // MANUAL
    }

    public static boolean exists(File file) {
        // MANUAL
    }

    public static void rename(File file, File file1) {
        // MANUAL
    }

    public static int size(File file) {
        // MANUAL
    }

    public static void unZip(InputStream inputStream, File file) {
        // MANUAL
    }
}
