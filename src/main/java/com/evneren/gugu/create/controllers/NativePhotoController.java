/*
 * Collects the device's JPEG and PNG images from MediaStore into a map of path lists and hands it
 * to a listener. The query runs on a background AsyncTask, and onPostExecute stores the result in
 * a static cache, so later calls answer synchronously from that cache. The map holds every path
 * under ALL_NAME first, then one list per parent directory, each ordered newest first.
 */
package com.evneren.gugu.create.controllers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.evneren.gugu.utils.ContextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativePhotoController {


    /**
     * Receives the photo map, or null when external storage is not mounted; it is called either
     * synchronously or later on the main thread.
     */
    public interface GetPhotoListener {
        public void onGetPhotoSuccess(Map<String, List<String>> pPhotoData);
    }

    private static NativePhotoController instance;
    /**
     * Static cache that is filled only by onPostExecute; while it is null, each call checks
     * storage and starts a new query.
     */
    private static Map<String, List<String>> mPhotoData;
    private static final String TAG = "NativePhotoController";
    public static final String ALL_NAME = "所有图片";

    private NativePhotoController() {
    }

    public static NativePhotoController getInstance() {
        if (instance == null) instance = new NativePhotoController();
        return instance;
    }

    public void getPhotoData(final GetPhotoListener listener) {

        if (mPhotoData != null) {
            listener.onGetPhotoSuccess(mPhotoData);
            return;
        }

        // When storage is not mounted, null is delivered without a query and nothing is cached, so
        // a later call tries again.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            listener.onGetPhotoSuccess(null);
            return;
        }

        new AsyncTask<Void, Void, Map<String, List<String>>>() {

            @Override
            protected Map<String, List<String>> doInBackground(Void... params) {

                // This local map shadows the static cache, which is assigned only on the main
                // thread in onPostExecute. As a LinkedHashMap it keeps ALL_NAME first, then
                // directories in the order their first image is read.
                final Map<String, List<String>> mPhotoData = new LinkedHashMap<String, List<String>>();
                // 查询图库中的 jpeg 和 png 图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ContextUtils.getInstance().getContentResolver();
                // Rows come sorted by DATE_MODIFIED ascending, and every path is inserted at index
                // 0 below, so each list ends newest first: rows a then b give [b, a].
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                List<String> allImages = new ArrayList<String>();
                mPhotoData.put(ALL_NAME, allImages);
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = "_data";
                    if (path.length() == 0) continue;
                    int column_index = mCursor.getColumnIndex(path);
                    if (column_index < 0) continue;
                    path = mCursor.getString(column_index);
                    if (path == null || path.length() == 0)
                        continue;
                    Log.i(TAG, "---" + path);
                    allImages.add(0, path);
                    // 获取该图片的父路径名
                    String dirpath = path.substring(0, path.lastIndexOf("/"));
                    if (mPhotoData.get(dirpath) == null) {
                        List<String> data = new ArrayList<String>();
                        data.add(0, path);
                        mPhotoData.put(dirpath, data);
                    } else {
                        mPhotoData.get(dirpath).add(0, path);
                    }
                }

                mCursor.close();
                return mPhotoData;
            }

            @Override
            protected void onPostExecute(Map<String, List<String>> result) {
                mPhotoData = result;
                Log.i(TAG, "---->result" + mPhotoData);
                listener.onGetPhotoSuccess(mPhotoData);
            }

        }.execute();
    }
}
