package com.evneren.gugu.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's media store (its images), which the host lacks; HostedApplication registers it
 * for MediaStore's authority. Like a device's, it lists the pictures in the picture and camera folders
 * (Pictures, DCIM) as rows of MediaStore.Images.Media's columns, answers the callers' selection and order
 * in SQL, and adds a picture that an app inserts (MediaStore.Images.Media.insertImage) as a new file in
 * Pictures. Other media (video, audio) it holds none of. A new install's device holds three plain
 * pictures, solid colours of three sizes, written by pictures().
 */
public class DeviceGallery extends ContentProvider {
    private static final String[] FOLDERS = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM};
    private SQLiteDatabase db;

    /** Writes the device's pictures into its picture folder, unless they are there. */
    static void pictures() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        int[][] pictures = {{640, 480, 0xE76F51}, {480, 640, 0x2A9D8F}, {600, 600, 0x3D5A80}};
        for (int i = 0; i < pictures.length; i++) {
            File file = new File(folder, "IMG_000" + (i + 1) + ".png");
            if (file.exists()) continue;
            BufferedImage image = new BufferedImage(pictures[i][0], pictures[i][1], BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(pictures[i][2]));
            g.fillRect(0, 0, pictures[i][0], pictures[i][1]);
            g.dispose();
            ImageIO.write(image, "png", file);
            // taken a minute apart, the last newest
            file.setLastModified(System.currentTimeMillis() - (pictures.length - i) * 60_000L);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " bucket_display_name TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, title TEXT)");
        return true;
    }

    private static boolean images(Uri uri) {
        return uri.getPathSegments().contains("images");
    }

    /** The media scanner: a row for each picture in the folders, with what its file holds now. */
    private void scan() {
        for (String name : FOLDERS) {
            File[] files = Environment.getExternalStoragePublicDirectory(name).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String type = file.getName().toLowerCase().replaceAll(".*\\.(jpe?g|png|gif|webp)$", "image/$1");
                if (!type.startsWith("image/")) continue;
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), size);
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("_display_name", file.getName());
                row.put("title", file.getName().replaceAll("\\.[^.]*$", ""));
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("mime_type", type.replace("jpg", "jpeg"));
                row.put("_size", file.length());
                row.put("width", size.outWidth);
                row.put("height", size.outHeight);
                row.put("date_added", file.lastModified() / 1000);
                row.put("date_modified", file.lastModified() / 1000);
                if (db.update("images", row, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) db.insert("images", null, row);
            }
        }
        try (Cursor rows = db.query("images", new String[]{"_data"}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!new File(rows.getString(0)).exists()) db.delete("images", "_data = ?", new String[]{rows.getString(0)});
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!images(uri)) return new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
        scan();
        if (uri.getLastPathSegment().matches("\\d+")) {
            // one picture's uri: its id comes first
            selection = "_id = ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = uri.getLastPathSegment();
            if (args != null) System.arraycopy(args, 0, all, 1, args.length);
            args = all;
        }
        // a device's provider builds its query as SQLiteQueryBuilder does: WHERE (selection)
        android.database.sqlite.SQLiteQueryBuilder images = new android.database.sqlite.SQLiteQueryBuilder();
        images.setTables("images");
        return images.query(db, projection, selection, args, null, null, sortOrder);
    }

    /** A new picture (its bytes are written through openFile): a file in Pictures under its display name. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!images(uri)) return null;
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        name = (name == null ? "IMG_" + System.currentTimeMillis() : name) + (name != null && name.contains(".") ? "" : ".jpg");
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) file = new File(folder, name.replaceFirst("(\\.[^.]*)?$", "_" + n + "$1"));
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        scan();
        try (Cursor row = db.query("images", new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            return row.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)) : null;
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = images(uri) ? query(uri, new String[]{"_data"}, null, null, null) : null) {
            if (row == null || !row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** What a row holds comes from its file: an update (such as IS_PENDING) changes none of it. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        try (Cursor rows = images(uri) ? query(uri, new String[]{"_id"}, selection, args, null) : null) {
            return rows == null ? 0 : rows.getCount();
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        try (Cursor rows = images(uri) ? query(uri, new String[]{"_data"}, selection, args, null) : null) {
            while (rows != null && rows.moveToNext()) {
                if (new File(rows.getString(0)).delete()) deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return images(uri) ? "image/*" : null;
    }
}
