/*
 * An SVGAImageView whose only addition is calling startAnimation each time the view is attached to
 * a window.
 */
package com.evneren.gugu.module.movie_egg.view;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * SVGA 动画，attach 到窗口时自动开始
 */
public class MovieEggCardSvgaView extends SVGAImageView {
    public MovieEggCardSvgaView(Context context) {
        super(context);
    }

    public MovieEggCardSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieEggCardSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the superclass attach handling. Every re-attach, such as a list recycling the
        // view, starts playback again.
        startAnimation();
    }
}
