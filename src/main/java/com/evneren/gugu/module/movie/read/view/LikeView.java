/*
 * Provides a like button made of a static icon, two SVGA animation views and a transparent view
 * that receives clicks. showLikeAnim plays the like animation once. When it ends, the icon and the
 * click area are both hidden, so the listener can no longer be reached. showTwinkleAnim plays the
 * waiting animation and, when it finishes, restores the icon and the click area. Each method first
 * stops both animations, so only one plays at a time.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.opensource.svgaplayer.SVGAImageView;

public class LikeView extends FrameLayout {

    private ImageView ivLikeDefault;
    private SVGAImageView svgaLike;
    private SVGAImageView svgaLikeWait;
    /**
     * The only view given a click listener; hiding it is what disables tapping.
     */
    private View        viewClickedRect;

    public LikeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LikeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LikeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here; the starting state is a visible icon and a visible click
     * area.
     */
    private void init(@NonNull Context context) {
        View.inflate(context, R.layout.view_read_movie_like, this);
        ivLikeDefault = findViewById(R.id.iv_like_default);
        svgaLike = findViewById(R.id.svga_like);
        svgaLikeWait = findViewById(R.id.svga_like_wait);
        viewClickedRect = findViewById(R.id.view_clicked_rect);
        ivLikeDefault.setVisibility(VISIBLE);
        viewClickedRect.setVisibility(VISIBLE);
    }

    public void showLikeAnim() {
        clearAnim();
        // onStart hides both animations and the click area while keeping the icon, and onReady
        // then swaps the icon for the like animation.
        SvgaUtils.startAnim(svgaLike, "Images/Movie/icon_like_anim.svga", new SvgaUtils.OnStartAnimCallback() {
            @Override
            public void onStart() {
                svgaLike.setVisibility(GONE);
                svgaLikeWait.setVisibility(GONE);
                ivLikeDefault.setVisibility(VISIBLE);
                viewClickedRect.setVisibility(GONE);
            }

            @Override
            public void onReady() {
                svgaLike.setVisibility(VISIBLE);
                ivLikeDefault.setVisibility(GONE);
            }

            @Override
            public void onFinished() {
                // Leaves the whole control empty after a like; nothing here shows the icon or
                // click area again.
                svgaLike.setVisibility(GONE);
                ivLikeDefault.setVisibility(GONE);
                viewClickedRect.setVisibility(GONE);
            }
        });
    }

    public void showTwinkleAnim() {
        clearAnim();
        // Uses the same callback pattern as showLikeAnim, but with the waiting animation.
        SvgaUtils.startAnim(svgaLikeWait, "Images/Movie/icon_like_wait_anim.svga", new SvgaUtils.OnStartAnimCallback() {
            @Override
            public void onStart() {
                svgaLike.setVisibility(GONE);
                svgaLikeWait.setVisibility(GONE);
                ivLikeDefault.setVisibility(VISIBLE);
                viewClickedRect.setVisibility(GONE);
            }

            @Override
            public void onReady() {
                svgaLikeWait.setVisibility(VISIBLE);
                ivLikeDefault.setVisibility(GONE);
            }

            @Override
            public void onFinished() {
                // Unlike the like animation, this one returns the control to its clickable
                // starting state.
                svgaLikeWait.setVisibility(GONE);
                ivLikeDefault.setVisibility(VISIBLE);
                viewClickedRect.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Called before either animation starts, so a new animation interrupts any running one.
     */
    private void clearAnim() {
        SvgaUtils.stopAnimation(svgaLike);
        SvgaUtils.stopAnimation(svgaLikeWait);
    }

    /**
     * The listener goes on the click area, not on this FrameLayout, so it fires only while that
     * area is visible.
     */
    public void setOnClickLikeListener(OnClickListener listener) {
        viewClickedRect.setOnClickListener(listener);
    }
}
