/*
 * Dialog that plays a server-provided SVGA animation over a dimmed background and closes itself
 * when playback ends. The constructor sets up the window, loads the animation from the given path,
 * and starts it once parsing completes. The Builder either returns an unshown dialog, so callers
 * can attach listeners, or shows one at once.
 */
package com.evneren.gugu.module.star.dacall;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

public class MovieCallSvgaDialog extends BaseDialog {

    public MovieCallSvgaDialog(Context context, String svga, String id) {
        super(context);
        Window window = getWindow();

        if (window != null) {
            // requestFeature must be called before setContentView, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_call_svga);

        if (window != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0.8f;
            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        SVGAImageView svgaView = findViewById(R.id.svga_view);
        // The animation plays three times, and onFinished then dismisses the dialog, which
        // triggers any dismiss listener the caller set.
        svgaView.setLoops(3);
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                dismiss();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {

            }
        });
        SVGAParser parser = new SVGAParser(getContext());
        // With an empty path nothing is parsed or started, so onFinished is never triggered.
        if (!TextUtils.isEmpty(svga)) {
            try {
                // The path is passed through the Qiniu URL helper before parsing; a malformed URL
                // is only printed.
                parser.parse(new URL(QiniuUtil.fixQiniuServerUrl(svga)), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity mVideoItem) {
                        SVGADrawable drawable = new SVGADrawable(mVideoItem);
                        svgaView.setImageDrawable(drawable);
                        svgaView.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the constructor arguments so callers can choose between create and build.
     */
    public static class Builder {

        private Context context;
        private String svga;
        private String id;

        public Builder(Context context, String svga, String id) {
            this.context = context;
            this.svga = svga;
            this.id = id;
        }

        /**
         * Returns the dialog without showing it, which lets callers show it and then set a dismiss
         * listener.
         */
        public MovieCallSvgaDialog create() {
            MovieCallSvgaDialog dialog = new MovieCallSvgaDialog(context, svga, id);
            return dialog;
        }

        /**
         * Shows the dialog immediately and keeps no reference to it.
         */
        public void build() {
            MovieCallSvgaDialog dialog = new MovieCallSvgaDialog(context, svga, id);
            dialog.show();
        }

    }

}
