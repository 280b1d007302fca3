/*
 * Queries MediaStore for images on a background thread that the constructor starts, ordered by
 * date added with the newest first, and groups the results by directory. The worker runs load and
 * then posts the result through a Handler on the main looper, where the listener receives it. load
 * reads each row into an ImageItem, skips rows without a path, and appends each image to the
 * ImageFolder for its parent directory. It creates that folder on first sight, with the image as
 * its cover. When any image was read, a folder holding all of them is put first.
 */
package com.evneren.gugu.modules.conference.imagepicker;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.modules.conference.imagepicker.bean.ImageFolder;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pictures on the device, newest first, and groups them by folder. The first folder
 * holds all pictures. Loading starts at once; the folders come back on the main thread.
 */
public class ImageDataSource {

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    /**
     * load looks up each field's column through a fixed index into this array, so reordering the
     * array changes which column fills which field.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID};

    private final FragmentActivity activity;
    private final OnImagesLoadedListener loadedListener;

    /**
     * @param path a folder to read only that folder's pictures, or null for all pictures
     */
    public ImageDataSource(FragmentActivity activity, String path, OnImagesLoadedListener loadedListener) {
        this.activity = activity;
        this.loadedListener = loadedListener;
        // With a path, rows whose DATA starts with path/ are kept and rows one level deeper are
        // dropped. For /sdcard/DCIM, /sdcard/DCIM/a.jpg matches only the first pattern and is
        // kept, while /sdcard/DCIM/x/b.jpg matches both and is dropped. Backslash is declared as
        // the LIKE escape character.
        final String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ? escape '\\' and "
                + MediaStore.Images.Media.DATA + " not like ? escape '\\'";
        final String folderPattern = path == null ? null : escapeLike(path) + "/%";
        final String[] selectionArgs = path == null ? null : new String[]{folderPattern, folderPattern + "/%"};
        // Created on the calling thread but bound to the main looper, so the result arrives on the
        // main thread whichever thread builds this object.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A separate thread per instance runs the query and the grouping off the main thread.
        new Thread(() -> {
            final List<ImageFolder> folders = load(selection, selectionArgs);
            mainHandler.post(() -> {
                // A null listener is allowed; the load still runs and its result is dropped.
                if (this.loadedListener != null) {
                    this.loadedListener.onImagesLoaded(folders);
                }
            });
        }).start();
    }

    /**
     * Backslash is escaped first, so the escapes added for % and _ are not doubled. For example,
     * my_pics becomes my\_pics and then matches only a literal underscore.
     */
    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private List<ImageFolder> load(String selection, String[] selectionArgs) {
        List<ImageFolder> folders = new ArrayList<>();
        ArrayList<ImageItem> allImages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null cursor ends the loop at once and leaves an empty list.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageItem imageItem = new ImageItem();
                imageItem.name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                imageItem.path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                imageItem.size = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                imageItem.width = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                imageItem.height = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                imageItem.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));
                imageItem.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[6]));
                imageItem.id = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[7]));
                // Rows with a null path are dropped after their other columns are read and before
                // they reach any list.
                if (imageItem.path == null) {
                    continue;
                }
                allImages.add(imageItem);

                // Folders are keyed by parent directory, and a path with no parent lands in a
                // folder whose name and path are empty.
                File parent = new File(imageItem.path).getParentFile();
                ImageFolder folder = new ImageFolder();
                folder.name = parent != null ? parent.getName() : "";
                folder.path = parent != null ? parent.getAbsolutePath() : "";
                // indexOf matches the new ImageFolder against existing ones through
                // ImageFolder.equals, scanning the list on every row.
                int index = folders.indexOf(folder);
                if (index < 0) {
                    // Rows arrive newest first, so the image that opens a folder, kept as its
                    // cover, is that folder's newest.
                    folder.cover = imageItem;
                    folder.images = new ArrayList<>();
                    folder.images.add(imageItem);
                    folders.add(folder);
                } else {
                    folders.get(index).images.add(imageItem);
                }
            }
        } catch (Exception e) {
            // A failure while querying or reading is printed, and the images read up to that point
            // are still returned.
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released whether reading ends normally or by an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Added only when something was read, so an empty result stays an empty list. The folder
        // shares the allImages list and takes the newest image as its cover.
        if (!allImages.isEmpty()) {
            ImageFolder all = new ImageFolder();
            all.name = "全部图片";
            all.path = "/";
            all.cover = allImages.get(0);
            all.images = allImages;
            // Inserted at index 0, which moves every per-directory folder down by one.
            folders.add(0, all);
        }
        return folders;
    }
}
