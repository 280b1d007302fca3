/*
 * Pager adapter that builds one zoomable image view per ImageItem. It loads each image from the
 * first source it finds: an explicit path, a local copy, a cache file, or else a new download into
 * the cache. Downloads finish through callbacks that set the bitmap on a view that is already in
 * the pager, so a page can show blank until its download completes. Single taps go to the optional
 * PhotoViewClickListener. Because getItemPosition returns POSITION_NONE, calling
 * notifyDataSetChanged after setData rebuilds every page.
 */
package com.evneren.gugu.modules.conference.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.Utils;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.imagepicker.image.IntensifyImage;
import com.evneren.gugu.modules.conference.imagepicker.image.IntensifyImageView;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {

    /**
     * Holds the caller's list by reference, so removals the caller makes show up here once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private Activity mActivity;
    private ImagePicker imagePicker;

    private int screenWidth;
    private int screenHeight;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.mActivity = activity;
        this.images = images;
        DisplayMetrics dm = Utils.getScreenPix(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imagePicker = ImagePicker.getInstance();
    }

    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IntensifyImageView photoView = null;
        // If configImage throws, photoView stays null. Nothing is then added to the container, and
        // null is returned as the page key.
        try {
            photoView = configImage(container, position);

            // The tap flag from the view is passed through to the listener unchanged.
            photoView.setOnSingleTapListener(new IntensifyImage.OnSingleTapListener() {
                @Override
                public void onSingleTap(boolean b) {
                    if (listener != null) {
                        listener.OnPhotoTapListener(b);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (container != null && photoView != null) {
            container.addView(photoView);
        }
        return photoView;
    }

    private IntensifyImageView configImage(ViewGroup container, int position) {
        final IntensifyImageView imageView = new IntensifyImageView(mActivity);
        imageView.setScaleType(IntensifyImage.ScaleType.FIT_AUTO);
        // Sources are tried in a fixed order: an explicit path first, then a local copy of
        // fullQiniuPath, then its cache file, and only then the network.
        ImageItem file = images.get(position);
        if (!TextUtils.isEmpty(file.path)) {
            imageView.setImage(new File(file.path));
        } else if (file.checkLocal(file.fullQiniuPath)) {
            CreateUtils.trace(this, "picture , path = " + file.fullQiniuPath);
            imageView.setImage(new File(file.localPath(file.fullQiniuPath)));
        } else if (file.checkCache(file.fullQiniuPath)) {
            CreateUtils.trace(this, "cache , path = " + file.fullQiniuPath);
            imageView.setImage(new File(file.cachePath(file.fullQiniuPath)));
        } else {
            CreateUtils.trace(this, "need download , path = " + file.fullQiniuPath);
            // A full http URL is downloaded as is into a cache file named by the MD5 of the URL.
            if (file.fullQiniuPath.startsWith("http")) {
                String path = file.cachePath(com.evneren.gugu.common.api.core.downloader.Utils.md5(file.fullQiniuPath));
                FileDownloader.downloadFile(file.fullQiniuPath, path, new Callback() {
                    @Override
                    public void onSuccess(Result result) {
                        // A missing or zero-length result counts as a failed load. A zero-length
                        // file is deleted and the view stays empty.
                        if (result.target != null && result.target.length() > 0) {
                            CreateUtils.trace(ImagePageAdapter.this, "download success: " + result.target.getAbsolutePath());
                            imageView.setImage(result.target.getAbsolutePath());
                        } else {
                            CreateUtils.trace(ImagePageAdapter.this, "load big pic but length is 0");
                            if (result.target != null) {
                                FileUtil.deleteFile(result.target.getAbsolutePath());
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Failures are only logged. The page stays blank, and nothing retries
                        // while this view exists.
                        CreateUtils.traceError(ImagePageAdapter.this, e.getLocalizedMessage(), e);
                    }
                });
            } else {
                // Anything else is treated as a storage key. Its server URL is fixed, the
                // imageView2/1 parameter and the onSetWebP suffix are appended, and the result is
                // saved to the key's cache path.
                FileDownloader.downloadFile(
                        QiniuUtil.fixQiniuServerUrl(file.fullQiniuPath) + "?imageView2/1" + QiniuUtil.onSetWebP(),
                        file.cachePath(file.fullQiniuPath),
                        new Callback() {
                            @Override
                            public void onSuccess(Result result) {
                                if (result.target != null && result.target.length() > 0) {
                                    imageView.setImage(result.target.getAbsolutePath());
                                } else {
                                    CreateUtils.trace(ImagePageAdapter.this, "load big pic but length is 0");
                                    if (result.target != null) {
                                        FileUtil.deleteFile(result.target.getAbsolutePath());
                                    }
                                }
                            }

                            @Override
                            public void onFailed(Exception e) {
                                CreateUtils.traceError(ImagePageAdapter.this, e.getLocalizedMessage(), e);
                            }
                        });
            }
        }


        return imageView;
    }

    /**
     * Sets an image by path and logs the path instead of throwing if loading fails.
     */
    private void checkFile(IntensifyImageView imageView, String path) {
        try {
            imageView.setImage(path);
        } catch (Exception e) {
            CreateUtils.tracerr(this, "zhiwei 图片加载失败 path = " + path);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate all pages on every data change, so deletions never
        // leave stale views.
        return POSITION_NONE;
    }

    // 单击监听
    public PhotoViewClickListener listener;

    /**
     * Optional: while the listener is null, single taps are ignored.
     */
    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(boolean isDrag);
    }
}
