/*
 * A horizontal slider drawn from three drawables: a track and a progress layer taken from a
 * LayerDrawable, and a thumb. updateDrawable is the central step, and the setters, onSizeChanged
 * and drags all go through it. It turns progress into a fraction of [min, max], places the thumb,
 * track and clipped progress across the width, notifies the listener and redraws. A drag starts
 * only when the down lands on the thumb bounds, grown by expandThumbTouchSize. Progress moves once
 * the finger is more than the touch slop from the down point.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evneren.gugu.R;

public class SeekBar extends View {

    private int min;

    private int max;

    private int progress;

    private Drawable mThumb;

    private ClipDrawable mProcessDrawable;

    private Drawable mTrackDrawable;

    private float mLastX;
    private float mLastY;
    /**
     * Set on each down from the thumb hit test and cleared on up or cancel; moves change progress
     * only while it is true.
     */
    private boolean shouldDrag;

    private int mTouchSlop;

    private int expandThumbTouchSize;

    private OnSeekBarChangeListener mChangeListener;
    /**
     * Reused for the thumb hit test, so a touch does not allocate.
     */
    private RectF tmpRect = new RectF();

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, 0);
        mThumb = typedArray.getDrawable(3);
        Drawable progressDrawable = typedArray.getDrawable(2);
        if (progressDrawable != null) {
            // At this point min, max and progress are still zero and the view has no size.
            // onSizeChanged later lays the drawables out again with real values.
            setProgressDrawable(progressDrawable);
        }

        min = typedArray.getInt(4, 0);
        max = typedArray.getInt(0, 100);
        // Progress is taken as given and not clamped to [min, max]; setProgress stores any value
        // the same way.
        progress = typedArray.getInt(1, 0);
        expandThumbTouchSize = typedArray.getDimensionPixelSize(5, 0);
        typedArray.recycle();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public void setMax(int max) {
        // Each setter acts only on a change, so setting the same value does not notify the
        // listener.
        if (this.max != max) {
            this.max = max;
            updateDrawable();
        }
    }

    public void setMin(int min) {
        if (this.min != min) {
            this.min = min;
            updateDrawable();
        }

    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Notifies the listener through updateDrawable, so calling this from onProgressChanged
        // with a new value runs the listener again.
        if (this.progress != progress) {
            this.progress = progress;
            updateDrawable();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    private void updateDrawable() {
        // percent is (progress - min) / (max - min), capped at 1 but not floored at 0.
        // Example: min 0, max 100, progress 25 gives 0.25.
        float percent = Math.min(1.f, (progress - min) * 1.f / (max - min));

        int thumbWidth = mThumb != null ? mThumb.getIntrinsicWidth() : 0;
        int padLeft = thumbWidth / 2;
        // The thumb travels over the width minus one thumb, and the track spans that travel offset
        // by half a thumb, so the thumb center meets the track ends. Example: width 300 and thumb
        // 40 give thumb lefts 0 to 260 and a track from 20 to 280.
        int padding = getWidth() - thumbWidth;

        if (mThumb != null) {
            // Example: travel 260 at fraction 0.25 puts the thumb's left edge at 65.
            int thumbLeft = (int) (padding * percent);
            int thumbTop = (getHeight() - mThumb.getIntrinsicHeight()) / 2;
            mThumb.setBounds(thumbLeft, thumbTop, thumbLeft + mThumb.getIntrinsicWidth(), thumbTop + mThumb.getIntrinsicHeight());

        }
        if (mTrackDrawable != null) {
            int trackTop = (getHeight() - mTrackDrawable.getIntrinsicHeight()) / 2;
            mTrackDrawable.setBounds(padLeft, trackTop, padLeft + padding, trackTop + mTrackDrawable.getIntrinsicHeight());

        }
        if (mProcessDrawable != null) {
            int process = (getHeight() - mProcessDrawable.getIntrinsicHeight()) / 2;
            mProcessDrawable.setBounds(padLeft, process, padding + padLeft, process + mProcessDrawable.getIntrinsicHeight());
            // ClipDrawable levels run from 0 to 10000. A fraction of 0.25 gives 2500, which shows
            // the left quarter of the progress layer.
            mProcessDrawable.setLevel((int)(percent * 10000));

        }

        // The listener hears every layout pass and every setter change, not only user drags.
        if (mChangeListener != null) {
            mChangeListener.onProgressChanged(SeekBar.this, progress);
        }
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        // Anything other than a LayerDrawable is ignored. The track and progress come from the
        // layers with the framework background and progress ids.
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            mTrackDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
            Drawable actualDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            // Clipping from the start side makes the progress fill grow from the left in
            // left-to-right layouts.
            mProcessDrawable = new ClipDrawable(actualDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
            updateDrawable();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        // The wanted size is the thumb's intrinsic size plus padding, resolved against the
        // parent's spec.
        if (mThumb != null) {
            width += mThumb.getIntrinsicWidth();
            height += mThumb.getIntrinsicHeight();
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        width = resolveSizeAndState(width, widthMeasureSpec, 0);
        height = resolveSizeAndState(height, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn in this order so the progress covers the track and the thumb sits on top of both.
        if (mTrackDrawable != null) {
            mTrackDrawable.draw(canvas);
        }
        if (mProcessDrawable != null) {
            mProcessDrawable.draw(canvas);
        }
        if (mThumb != null) {
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every touch while enabled stops the parent from intercepting, and up or cancel releases
        // it.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // With no thumb, shouldDrag keeps its false value from construction or the last
                // up, so the bar cannot be dragged.
                if (mThumb != null) {
                    Rect rect = mThumb.getBounds();
                    tmpRect.set(rect);
                    // A negative inset grows the rect on every side. Example: a 40×40 thumb with
                    // 10 becomes 60×60.
                    tmpRect.inset(-expandThumbTouchSize, -expandThumbTouchSize);
                    shouldDrag = tmpRect.contains(mLastX, mLastY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (shouldDrag) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final float dx = x - mLastX;

                    // The slop is measured from the down point, which is never updated during
                    // moves. Once passed, every later move sets progress.
                    if (Math.abs(dx) > mTouchSlop) {
                        // Maps the finger x onto thumb travel, with x at half a thumb width giving
                        // 0. Example: width 300, thumb 40, x 150 gives 130 / 260 = 0.5. The
                        // fraction is then mapped onto [min, max] and clamped to it.
                        float fraction = (x - mThumb.getIntrinsicWidth() / 2) / (getWidth() - mThumb.getIntrinsicWidth());
                        progress = Math.min(max, Math.max(min, (int)(min + fraction * (max - min))));
                        updateDrawable();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shouldDrag = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // All events are consumed while enabled. A tap on the track outside the thumb is therefore
        // swallowed without changing progress.
        return true;
    }

    /**
     * Called from updateDrawable with the current progress, whatever caused the change.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress);

    }
}
