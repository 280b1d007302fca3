/*
 * Pager adapter that shows one image per page by turning Files into URIs and resolving each page's
 * URI to a local file before display. File-scheme URIs are used in place. Any other URI is
 * downloaded into the preview cache, and its Disposable is kept as the page view's tag so
 * destroyItem can cancel it when the page is removed. GIFs go to a Fresco drawee with autoplay and
 * other images to a tiled LargeImageView, with a progress bar shown until the image loads or falls
 * back to a default image. Taps on an image report to PhotoViewClickListener; taps on the page
 * report to OnItemClickListener with the item and position.
 */
package com.evneren.gugu.component.photo;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.filetype.FileTypeUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.shizhefei.view.largeimage.BlockImageLoader;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UriImagePageAdapter extends QuickPagerAdapter<Uri> implements View.OnClickListener {

    /**
     * Notified, through this adapter's onClick, when the image view of a loaded page or the
     * default image shown after a failed file lookup is tapped. When null, those taps do nothing.
     */
    public PhotoViewClickListener listener;
    /**
     * Receives the page's URI and position when the page view itself is tapped.
     */
    public OnItemClickListener<Uri> itemClickListener;

    UriImagePageAdapter(@NonNull Collection<File> images) {
        this(covertToUri(images));
    }

    UriImagePageAdapter(@NonNull List<Uri> data) {
        super(R.layout.item_image_selector_preview, data);
    }

    /**
     * Keeps the collection's iteration order, so page positions match it; for example, with a
     * List, index 3 is the fourth file.
     */
    private static List<Uri> covertToUri(@NonNull Collection<File> files) {
        List<Uri> uriList = new ArrayList<>();
        for (File file : files) {
            uriList.add(UriUtil.getUriForFile(file));
        }
        return uriList;
    }

    void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    void setItemClickListener(OnItemClickListener<Uri> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Each bind resets the page to loading: both image views hidden and the progress bar shown.
     * The callbacks then make one of the two image views visible, depending on the outcome and the
     * file type.
     */
    @Override
    protected void convert(ItemViewHelper helper, Uri item) {
        LargeImageView largeImageView = helper.getView(R.id.large_image_view);
        SimpleDraweeView sdvImage = helper.getView(R.id.sdv_image);
        ProgressBar progressBar = helper.getView(R.id.progress_bar);
        largeImageView.setVisibility(View.GONE);
        sdvImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The listener captures this item, so it reports the URI of the page being bound.
        helper.getConvertView().setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, helper.getPosition());
            }
        });

        getImageFile(helper.getConvertView(), item, new Callback<File>() {
            @Override
            public void onFailed(@Nullable Throwable error) {
                // When no file can be obtained, the drawee shows the default image and still
                // forwards taps.
                sdvImage.setImageURI(UriUtil.getUriForResourceId(R.mipmap.default_image));
                sdvImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                sdvImage.setOnClickListener(UriImagePageAdapter.this);
            }

            @Override
            public void onSuccess(@NonNull File file) {
                // GIFs use the drawee so the animation can play. The transparent placeholder is
                // shown until the controller loads the file.
                if (FileTypeUtils.getType(file) == FileType.GIF) {
                    sdvImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.gugu_transparent));
                    sdvImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
                    ImageSize size = BitmapUtils.getImageSize(file);
                    // The scale is clamped to (0, 1]: a value of 0, a negative value or a value
                    // above 1 (say 2.5) becomes 1.
                    float scaleX = calculateScale(sdvImage, size.getWidth(), size.getHeight());
                    if (scaleX <= 0 || scaleX > 1) {
                        scaleX = 1;
                    }
                    sdvImage.setScaleX(scaleX);
                    sdvImage.setScaleY(scaleX);
                    sdvImage.setVisibility(View.VISIBLE);
                    // Passing the old controller lets Fresco reuse it when the page is rebound.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(sdvImage.getController())
                            .setUri(UriUtil.getUriForFile(file))
                            .setAutoPlayAnimations(true)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    super.onFinalImageSet(id, imageInfo, animatable);
                                    if (animatable != null) {
                                        animatable.start();
                                    }
                                    sdvImage.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    super.onFailure(id, throwable);
                                    sdvImage.setImageURI(UriUtil.getUriForResourceId(R.mipmap.default_image));
                                    progressBar.setVisibility(View.GONE);
                                }
                            }).build();
                    sdvImage.setController(controller);
                } else {
                    // Other types are decoded from the file in tiles. The listener is registered
                    // before the decoder factory is set, so it is in place when loading starts.
                    largeImageView.setImage(R.drawable.gugu_transparent);
                    largeImageView.setOnClickListener(UriImagePageAdapter.this);
                    largeImageView.setVisibility(View.VISIBLE);
                    largeImageView.setOnImageLoadListener(new BlockImageLoader.OnImageLoadListener() {
                        @Override
                        public void onBlockImageLoadFinished() {
                            largeImageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadImageSize(int width, int height) {
                            // Same (0, 1] clamp as the GIF branch.
                            float scaleX = calculateScale(largeImageView, width, height);
                            if (scaleX <= 0 || scaleX > 1) {
                                scaleX = 1;
                            }
                            largeImageView.setScale(scaleX);
                        }

                        @Override
                        public void onLoadFail(Exception e) {
                            largeImageView.setVisibility(View.VISIBLE);
                            largeImageView.setImage(R.mipmap.default_image);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    largeImageView.setImage(new FileBitmapDecoderFactory(file));
                }
            }
        });
    }

    /**
     * Disposes a download stored as the page view's tag, so a page removed mid-download does not
     * receive its callback. Views without a Disposable tag are left alone.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        super.destroyItem(collection, position, view);
        if (view instanceof View) {
            Object tag = ((View) view).getTag();
            if (tag instanceof Disposable) {
                Disposable disposable = (Disposable) tag;
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * For file URIs, the callback runs synchronously; downloads call back on the main thread. The
     * cache file name is the MD5 of the full URI string, so the same URI maps to the same cache
     * file. If the hash is empty, a millisecond timestamp is used instead.
     */
    private void getImageFile(@NonNull View view, Uri uri, Callback<File> callback) {
        if (TextUtils.equals(uri.getScheme(), "file")) {
            if (!TextUtils.isEmpty(uri.getPath())) {
                callback.onSuccess(new File(uri.getPath()));
            } else {
                callback.onFailed(new NullPointerException("找不到图片路径"));
            }
        } else {
            String md5 = EncryptUtils.md5(uri.toString());
            if (TextUtils.isEmpty(md5)) {
                md5 = System.currentTimeMillis() + "";
            }
            Disposable disposable = RepositoryProvider.providerDownload()
                    .download(uri.toString(), new File(FileUtil.getPreviewCacheDir(), md5))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> callback.onSuccess(file), throwable -> {
                        callback.onFailed(throwable);
                    });
            // This tag is what destroyItem reads to cancel the download.
            view.setTag(disposable);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onPhotoTap();
        }
    }

    /**
     * Returns 1 for any view and size, so both branches display at scale 1.
     */
    public float calculateScale(View view, int imageOriginWidth, int imageOriginHeight) {
        return 1f;
    }

    public interface PhotoViewClickListener {
        void onPhotoTap();
    }

    /**
     * Reports either the resolved file or the error that prevented resolving it.
     */
    public interface Callback<T> {
        void onFailed(@Nullable Throwable error);

        void onSuccess(@NonNull T t);
    }
}
