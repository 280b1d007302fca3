/*
 * Displays a single picture from a file path or File, and reports single taps together with
 * whether they landed on the picture. setImage first reads only the picture's size, then decodes
 * it with a power-of-two sample size so that neither side is stored much larger than the screen's
 * longer side. The interface's ScaleType values are translated to the platform ImageView scale
 * types. Taps pass through a GestureDetector, and isInImage maps the drawable's bounds through the
 * image matrix to test the tap point.
 */
package com.evneren.gugu.modules.conference.imagepicker.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.File;

/**
 * Shows one picture from a file, decoded no larger than the screen needs. A single tap is reported
 * to the listener with whether it hit the picture.
 */
public class IntensifyImageView extends AppCompatImageView implements IntensifyImage {

    private IntensifyImage.ScaleType scaleType = IntensifyImage.ScaleType.FIT_CENTER;
    private OnSingleTapListener onSingleTapListener;
    private final GestureDetector gestureDetector;

    public IntensifyImageView(Context context) {
        this(context, null);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(isInImage(e.getX(), e.getY()));
                }
                return true;
            }
        });
        // Applies the default FIT_CENTER to the platform view, so the field and the drawn scale
        // type agree from the start.
        applyScaleType();
    }

    @Override
    public void setImage(String path) {
        setImage(new File(path));
    }

    @Override
    public void setImage(File file) {
        if (file == null || !file.exists()) {
            setImageDrawable(null);
            return;
        }
        // Example: for a 4000x3000 file on a screen whose longer side is 1920, 4000/2 = 2000 is
        // still at least 1920, so the sample becomes 2; 4000/4 = 1000 and 3000/4 = 750 are both
        // below, so the loop stops and the bitmap decodes at 2000x1500. If the size cannot be
        // read, outWidth is -1 and the sample stays at 1.
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        setImageBitmap(bitmap);
    }

    @Override
    public void setScaleType(IntensifyImage.ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScaleType();
    }

    private void applyScaleType() {
        switch (scaleType) {
            case FIT_XY:
                super.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                break;
            case CENTER:
                super.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                break;
            case CENTER_INSIDE:
                super.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
                break;
            case CENTER_CROP:
                super.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                break;
            case NONE:
                super.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                break;
            // FIT_AUTO, FIT_CENTER and any unmatched value are all drawn with the platform's
            // FIT_CENTER.
            case FIT_AUTO:
            case FIT_CENTER:
            default:
                super.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }

    @Override
    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.onSingleTapListener = listener;
    }

    private boolean isInImage(float x, float y) {
        if (getDrawable() == null) {
            return false;
        }
        // Maps the drawable's own size through the matrix used for drawing, then adds the padding,
        // so the rectangle is in the same view coordinates as the touch point.
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        matrix.mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, and the normal ImageView handling runs only
        // for events the detector does not report as handled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
