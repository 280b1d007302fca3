// Stand-in for the SVGA player's view (com.opensource.svgaplayer): an ImageView that renders nothing; a finite run steps a nominal timeline at once and calls onFinished, an endless one (loops 0) runs until stopped.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean animating;
    private int runId;
    private static final int FRAMES = 10;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) {
            return;
        }
        animating = true;
        final int id = ++runId;
        // Unlike the SVGA player, which plays frames over time, this stub runs every step of a
        // finite run in one posted task, so onFinished comes almost at once; with loops of 0 or
        // less nothing is posted and the view stays animating until stopped.
        if (loops > 0) {
            // nothing is drawn: a finite run steps through a nominal FRAMES-frame timeline at once and finishes
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (int loop = 0; loop < loops && id == runId; loop++) {
                        if (loop > 0 && callback != null) {
                            callback.onRepeat();
                        }
                        for (int frame = 0; frame < FRAMES && id == runId; frame++) {
                            if (callback != null) {
                                callback.onStep(frame, (frame + 1) / (double) FRAMES);
                            }
                        }
                    }
                    if (id == runId && animating) {
                        animating = false;
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                }
            });
        }
    }

    /**
     * The frame argument is ignored here, unlike the SVGA player, which moves to that frame.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        if (andPlay) {
            startAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void pauseAnimation() {
        animating = false;
        runId++;
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        // nothing is drawn, so there is no frame to clear
        boolean wasAnimating = animating;
        animating = false;
        runId++;
        if (wasAnimating && callback != null) {
            callback.onFinished();
        }
    }
}
