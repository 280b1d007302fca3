/*
 * Loads images into SimpleDraweeView through Fresco in two ways. One is a request decoded at a
 * given size that reuses the view's old controller. The other is a plain URL load that first sets
 * a default aspect ratio and then switches the view to the image's own width-to-height ratio once
 * it arrives. Failures and missing image info fall back to the default ratio.
 */
package com.evneren.gugu.common.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {

    /**
     * ResizeOptions asks the pipeline to decode close to w by h pixels rather than at full size.
     * Passing the old controller lets Fresco reuse it instead of building a new one.
     */
    public static void loadAndResize(SimpleDraweeView view, Uri imageUri, int w, int h) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(w, h))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) (Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController()))
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * 默认宽高比 1
     *
     * @param view 要加载到的 view
     * @param url  图片地址
     */
    public static void loadWithDefaultRatio(final SimpleDraweeView view, String url) {
        loadWithDefaultRatio(view, url, 1);
    }

    /**
     * 使用指定的宽高比 作为默认宽高比
     *
     * @param view         要加载到的 view
     * @param url          图片地址
     * @param defaultRatio 默认宽高比 如果图片加载成功 会设置成按照图片原始比例显示
     */
    public static void loadWithDefaultRatio(final SimpleDraweeView view, String url, @FloatRange(from = 0.1f) final float defaultRatio) {
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Fresco can report a final image without info. The default ratio is used so the
                // view still gets a definite shape.
                if (imageInfo == null) {
                    view.setAspectRatio(defaultRatio);
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                float ar = defaultRatio;
                // The zero check avoids dividing by zero. For example, 800 by 400 gives 800 / 400
                // = 2.0, while a width or height of 0 keeps defaultRatio.
                if (width != 0 && height != 0) {
                    ar = (float) width / height;
                }
                view.setAspectRatio(ar);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Failure also falls back to the default ratio, so the view keeps a sized
                // placeholder area.
                view.setAspectRatio(defaultRatio);
                throwable.printStackTrace();
            }
        };
        // No old controller is passed here, unlike loadAndResize, so each call builds a fresh
        // controller.
        view.setController(
                Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setUri(url)
                        .build());
    }
}
