/*
 * Draws a white frame, set in view coordinates, over the shown picture. cut() maps that frame back
 * through the inverse of the image matrix and copies the matching pixels out of the bitmap. setCut
 * must be called before cut() returns anything, and an empty frame is neither drawn nor cut.
 */
package com.evneren.gugu.widget.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame over it; cut() returns the part of the picture inside the
 * frame.
 */
public class CutImageView extends ImageView {

    private final Rect mCut = new Rect();
    private final Paint mFramePaint = new Paint();

    public CutImageView(Context context) {
        super(context);
        init();
    }

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2f);
    }

    /** The frame, in view coordinates. */
    public void setCut(int x, int y, int width, int height) {
        // Width and height are not checked; a zero or negative size leaves the rect empty.
        mCut.set(x, y, x + width, y + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCut.isEmpty()) {
            canvas.drawRect(mCut, mFramePaint);
        }
    }

    /** The picture's part inside the frame, at the picture's own resolution, or null without a picture. */
    public Bitmap cut() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || mCut.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with a scale of 0, gives no crop.
        if (!getImageMatrix().invert(inverse)) {
            return null;
        }
        // The image matrix places the picture inside the padding, so the padding is subtracted
        // first.
        float[] points = {mCut.left - getPaddingLeft(), mCut.top - getPaddingTop(),
                mCut.right - getPaddingLeft(), mCut.bottom - getPaddingTop()};
        // Only two corners are mapped. With a 0.5 scale and no padding, a frame corner at view x
        // 100 becomes bitmap x 200.
        inverse.mapPoints(points);
        // Clamps the frame to the bitmap, so a frame that reaches past the picture is trimmed to
        // it; if nothing is left, the result is null.
        int left = Math.max(0, (int) points[0]);
        int top = Math.max(0, (int) points[1]);
        int right = Math.min(source.getWidth(), (int) points[2]);
        int bottom = Math.min(source.getHeight(), (int) points[3]);
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }
}
