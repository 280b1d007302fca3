package com.evneren.gugu.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a uri into the file it names and back.
 */
public class FileResolver {

    /**
     * A file uri gives its path; a content uri gives the file path that its provider records
     * (the _data column). Null when the uri names no file.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (path != null) {
                            return new File(path);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
