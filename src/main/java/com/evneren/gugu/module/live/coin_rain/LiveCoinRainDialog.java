/*
 * Shows a full-width, untitled dialog holding one remote image stretched to the screen width, with
 * a throttled close button. The Builder collects a context and the string passed to setDesc, and
 * the constructor loads that string as the image URL. create returns the dialog without showing
 * it, while build creates and shows it at once.
 */
package com.evneren.gugu.module.live.coin_rain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.concurrent.TimeUnit;

public class LiveCoinRainDialog extends BaseDialog {
    private LiveCoinRainDialog(Context context, String imageUrl) {
        super(context);
        Window window = getWindow();
        // Window features must be requested before setContentView adds content, so this has to run
        // first.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_live_coin_rain_desc);
        setCanceledOnTouchOutside(true);
        if (window != null) {
            // Clearing the decor padding, together with the MATCH_PARENT width, lets the dialog
            // span the whole screen width instead of the default inset width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        ImageView imageView = (ImageView) findViewById(R.id.image);
        GlideApp.with(getContext())
                .load(QiniuUtil.fixQiniuServerUrl(imageUrl))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves a failed load to Glide's own failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Stretch to screen width and keep the image's aspect ratio
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = DisplayUtils.getWidthPixels();
                        // The width is scaled to the screen and the height by the same factor: a
                        // 750x300 image on a 1080-pixel-wide screen gives 300 * 1080 / 750 = 432
                        // pixels. Returning false afterwards lets Glide still put the drawable
                        // into the view.
                        params.height = (height * params.width) / width;
                        imageView.setLayoutParams(params);
                        return false;
                    }
                }).placeholder(R.drawable.img5).into(imageView);
        // throttleFirst passes only the first tap in each second, and the lifecycle binding ends
        // the subscription along with the dialog.
        RxView.clicks(findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> dismiss());
    }

    public static class Builder {

        private Context context;
        private String desc;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The value stored here reaches the constructor as the image URL, not as text.
         */
        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public LiveCoinRainDialog create() {
            return new LiveCoinRainDialog(context, desc);
        }

        public void build() {
            new LiveCoinRainDialog(context, desc).show();
        }

    }
}
