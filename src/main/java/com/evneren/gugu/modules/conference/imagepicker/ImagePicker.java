package com.evneren.gugu.modules.conference.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evneren.gugu.modules.conference.imagepicker.loader.ImageLoader;
import com.evneren.lib.app.ContextProxy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shared settings of the image picker (ImageGridActivity): single or multiple choice, how
 * many, whether to offer the camera and cropping, and the image loader. The settings live on the
 * one instance, so a screen that changes them changes them for later screens too.
 */
public class ImagePicker {
    private static final String FILE_PROVIDER_AUTHORITY = "com.evneren.gugu.app.provider";

    private static ImagePicker mInstance;

    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean showFmpz = false;
    private boolean createBGAlbum = false;
    private ImageLoader imageLoader;
    private File takeImageFile;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * Whether the picker offers the cover art (fmpz) entry besides the albums.
     */
    public boolean isShowFmpz() {
        return showFmpz;
    }

    public void setShowFmpz(boolean showFmpz) {
        this.showFmpz = showFmpz;
    }

    /**
     * Whether the picker was opened to choose a background for the creation editor.
     */
    public boolean isCreateBGAlbum() {
        return createBGAlbum;
    }

    public void setCreateBGAlbum(boolean createBGAlbum) {
        this.createBGAlbum = createBGAlbum;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The file the last takePicture asked the camera to write.
     */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Starts the camera for a photo into a new file under the pictures folder. The result comes
     * back to the caller with requestCode; the photo is then at getTakeImageFile().
     */
    public void takePicture(ContextProxy contextProxy, int requestCode) {
        Context context = contextProxy.getContext();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getExternalCacheDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        takeImageFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, takeImageFile);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(takeImageFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        contextProxy.startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Tells the media scanner about a new picture so that it shows in the gallery.
     */
    public static void galleryAddPic(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
