/*
 * Host-supplied image loading for the picker: draws an image from a path or Uri into an ImageView
 * at a given size, and clears its memory cache.
 */
package com.evneren.gugu.modules.conference.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

/**
 *  外部要实现这个接口，提供给图片选择控件加载异步图片的
 */
public interface ImageLoader extends Serializable{
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
    void displayImageByUri(Activity activity, Uri uri, ImageView imageView, int width, int height);

    //清楚图片缓存
    void clearMemoryCache();
}
