/*
 * Binds each LocalImageInfo page of a pager to one of two viewers. GIF files go to a Fresco drawee
 * that plays the animation, and every other file goes to a LargeImageView that decodes the file in
 * blocks. Each bind hides both viewers and shows the progress bar, and the load callbacks hide it
 * again on success or failure, swapping in a default image on failure. A tap anywhere on the page
 * is forwarded to the listener, which is read at tap time, so it can be set after pages are bound.
 */
package com.evneren.gugu.component.photo;

import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.model.media.LocalImageInfo;
import com.shizhefei.view.largeimage.BlockImageLoader;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.util.ArrayList;

class ImagePageAdapter extends QuickPagerAdapter<LocalImageInfo> {
    ImagePageAdapter(@NonNull ArrayList<LocalImageInfo> list) {
        // The item layout must provide large_image_view, sdv_image and progress_bar, since convert
        // looks up all three on every bind.
        super(R.layout.item_image_selector_preview, list);
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener();
    }

    /**
     * May stay null; the page click handler checks it before calling.
     */
    public PhotoViewClickListener listener;

    void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected void convert(ItemViewHelper helper, LocalImageInfo info) {


        LargeImageView largeImageView = (LargeImageView) helper.getView(R.id.large_image_view);
        SimpleDraweeView sdvImage = (SimpleDraweeView) helper.getView(R.id.sdv_image);
        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.progress_bar);

        // Both viewers start hidden so only the branch chosen below makes one visible, and the
        // progress bar stays up until a load callback hides it.
        largeImageView.setVisibility(View.GONE);
        sdvImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The case-insensitive substring test also matches values such as image/GIF.
        if (info.mimeType.toLowerCase().contains("gif")) {
            // A transparent placeholder fills the drawee until the controller set below starts
            // showing the file.
            sdvImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.gugu_transparent));
            sdvImage.setVisibility(View.VISIBLE);
            // Passing the old controller lets Fresco reuse it for the new URI instead of building
            // a fresh one.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(sdvImage.getController())
                    .setUri(UriUtil.getUriForFile(info.imageFile))
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            // Still images arrive with a null animatable, so only animated results
                            // are started here.
                            if (animatable != null) {
                                animatable.start();
                            }
                            sdvImage.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            // The drawee stays visible and shows the default image in place of the
                            // failed file.
                            sdvImage.setImageURI(UriUtil.getUriForResourceId(R.mipmap.default_image));
                            progressBar.setVisibility(View.GONE);
                        }
                    }).build();
            sdvImage.setController(controller);

        } else {
            largeImageView.setImage(R.drawable.gugu_transparent);
            largeImageView.setVisibility(View.VISIBLE);
            // The listener is attached before the file image is set at the end of this branch, so
            // callbacks from that load reach it.
            largeImageView.setOnImageLoadListener(new BlockImageLoader.OnImageLoadListener() {
                @Override
                public void onLoadImageSize(int width, int height) {

                }

                @Override
                public void onBlockImageLoadFinished() {
                    largeImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFail(Exception e) {
                    largeImageView.setVisibility(View.VISIBLE);
                    // Replaces the failed file with the default image while keeping the view
                    // visible.
                    largeImageView.setImage(R.mipmap.default_image);
                    progressBar.setVisibility(View.GONE);
                }
            });
            largeImageView.setImage(new FileBitmapDecoderFactory(info.imageFile));

        }
        // Set on every bind, so the handler always uses the listener field's current value.
        helper.getConvertView().setOnClickListener(view -> {
            if (listener != null) {
                listener.OnPhotoTapListener();
            }
        });
    }
}
