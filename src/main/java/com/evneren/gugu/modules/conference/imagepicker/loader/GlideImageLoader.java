/*
 * Shows picker images through Glide, resized to the requested width and height and centre-cropped
 * to fill them.
 */
package com.evneren.gugu.modules.conference.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads the picker's images with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The file path is turned into a file Uri, then loaded exactly as displayImageByUri loads
        // one.
        Glide.with(activity).load(Uri.fromFile(new File(path))).override(width, height).centerCrop().into(imageView);
    }

    @Override
    public void displayImageByUri(Activity activity, Uri uri, ImageView imageView, int width, int height) {
        Glide.with(activity).load(uri).override(width, height).centerCrop().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
