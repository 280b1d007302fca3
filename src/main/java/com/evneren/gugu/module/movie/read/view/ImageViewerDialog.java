/*
 * Shows one image full screen in a dialog built through Builder. Builder collects the preview uri
 * with its size and the full image url, then show constructs and shows the dialog. The constructor
 * builds a Fresco SimpleDraweeView that fits the image inside the view. It loads the preview as
 * the low-resolution request and the Qiniu-fixed url as the main one, then stretches the window
 * over the screen. A tap on the image or outside it dismisses the dialog.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Shows one image full screen: the small preview first, then the full image once loaded. A tap
 * closes it.
 */
public class ImageViewerDialog extends BaseDialog {

    private ImageViewerDialog(Context context, Uri previewUri, int width, int height, String imageUri) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must come before setContentView; Android throws if a feature is
            // requested after content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        SimpleDraweeView imageView = new SimpleDraweeView(context,
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build());
        // Sets the view height from its width; for example, a 300x600 preview gives a ratio of
        // 0.5, so the view is twice as tall as it is wide. A zero or negative size leaves the
        // ratio unset.
        if (width > 0 && height > 0) {
            imageView.setAspectRatio((float) width / height);
        }
        // Either request may be null, and Fresco then loads only the other. setOldController lets
        // the builder reuse the view's existing controller.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(previewUri != null ? ImageRequest.fromUri(previewUri) : null)
                .setImageRequest(imageUri != null ? ImageRequest.fromUri(QiniuUtil.fixQiniuServerUrl(imageUri)) : null)
                .setOldController(imageView.getController())
                .build());
        imageView.setOnClickListener(v -> dismiss());
        // The image spans the width and wraps its height; the aspect ratio set above decides that
        // height.
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (window != null) {
            // Clearing the decor padding and setting the window to MATCH_PARENT lets the dialog
            // reach the screen edges instead of keeping the default dialog inset.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        setCanceledOnTouchOutside(true);
    }

    public static class Builder {
        private final Context context;
        private Uri previewUri;
        private int width;
        private int height;
        private String imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPreviewImage(Uri previewUri, int width, int height) {
            this.previewUri = previewUri;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setImageUri(String imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * Returns the dialog so the caller can dismiss it. If setPreviewImage was never called,
         * the preview is null and the size is 0, so there is no low-resolution image and no aspect
         * ratio.
         */
        public ImageViewerDialog show() {
            ImageViewerDialog dialog = new ImageViewerDialog(context, previewUri, width, height, imageUri);
            dialog.show();
            return dialog;
        }
    }
}
