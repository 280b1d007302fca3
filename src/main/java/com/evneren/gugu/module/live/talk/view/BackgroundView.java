/*
 * Talk-screen background that shows either a remote image or two looping SVGA animations loaded
 * from assets. The constructor inflates the layout, finds the three views, then starts
 * asynchronous parsing whose callbacks fill the wave and flower views. updateImageData later
 * switches between the image and the animations.
 */
package com.evneren.gugu.module.live.talk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class BackgroundView extends ConstraintLayout {
    private SimpleDraweeView dynamicBgView;
    private SVGAImageView wave, flower;

    public BackgroundView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One parser serves both asset files. Each view is looked up before its parse call so the
        // completion callback can set its drawable.
        SVGAParser svgaParser = new SVGAParser(context);
        inflate(context, R.layout.view_talk_bg, this);
        dynamicBgView = findViewById(R.id.dynamic_bg);
        wave = findViewById(R.id.wave_view);
        svgaParser.parse("anim/talk_wave.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                // Wraps the parsed entity in a drawable so the view can play it.
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                wave.setImageDrawable(drawable);
            }

            @Override
            public void onError() {

            }
        });
        flower = findViewById(R.id.flower_view);
        svgaParser.parse("anim/flower_bg.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                flower.setImageDrawable(drawable);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A null or empty url hides the image and runs both animations; any other url shows the image
     * and stops them. The isAnimating checks keep a running animation from restarting and an idle
     * one from being stopped, so repeated calls with the same kind of url change nothing.
     */
    public void updateImageData(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            dynamicBgView.setVisibility(View.GONE);
            if (!wave.isAnimating()) wave.startAnimation();
            if (!flower.isAnimating()) flower.startAnimation();
        } else {
            dynamicBgView.setVisibility(View.VISIBLE);
            dynamicBgView.setImageURI(QiniuUtil.fixQiniuServerUrl(url));
            if (wave.isAnimating()) wave.stopAnimation();
            if (flower.isAnimating()) flower.stopAnimation();
        }
    }
}
