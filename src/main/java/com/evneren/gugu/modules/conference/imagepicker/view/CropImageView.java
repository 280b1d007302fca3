/*
 * Lets the user drag a picture beneath a fixed crop frame and saves the framed part to a file.
 * fitImage centres the frame (focusWidth x focusHeight) and scales the bitmap through a single
 * shared matrix, and it runs again whenever the size, the frame or the bitmap changes. onDraw
 * darkens everything outside the frame, and onTouchEvent moves the matrix while keeping the
 * picture edges outside the frame. saveBitmapToFile inverts that same matrix to find the source
 * pixels, then writes the file on a background thread.
 */
package com.evneren.gugu.modules.conference.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows a picture under a crop frame (a rectangle or a circle of the focus size, centred). The
 * picture is scaled to cover the frame and can be dragged; saveBitmapToFile writes the part under
 * the frame, scaled to the output size.
 */
public class CropImageView extends AppCompatImageView {

    public enum Style {
        RECTANGLE,
        CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF focusRect = new RectF();
    private final PointF lastTouch = new PointF();
    private Style focusStyle = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private Bitmap bitmap;
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required so that the matrix set in fitImage and onTouchEvent decides where the
        // bitmap is drawn.
        super.setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke width equal to the display density gives a border one density-independent pixel
        // wide.
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setFocusStyle(Style focusStyle) {
        // A null style falls back to RECTANGLE, so onDraw always has a style to draw.
        this.focusStyle = focusStyle == null ? Style.RECTANGLE : focusStyle;
        invalidate();
    }

    public void setFocusWidth(int focusWidth) {
        // Refits because both the frame rectangle and the minimum scale depend on the frame size.
        this.focusWidth = focusWidth;
        fitImage();
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
        fitImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Keeps its own reference because cropping reads pixels from the bitmap, not from the
        // drawable.
        this.bitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to cover the frame and centres both.
     */
    private void fitImage() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the view has no size; onSizeChanged calls this again once it has
        // one.
        if (width == 0 || height == 0) {
            return;
        }
        float left = (width - focusWidth) / 2f;
        float top = (height - focusHeight) / 2f;
        focusRect.set(left, top, left + focusWidth, top + focusHeight);
        if (bitmap != null) {
            // Uses the larger of the scale that covers the frame and the scale that fits the view.
            // Example: a 1080x1920 view, a 250x250 frame and a 1000x500 bitmap give a cover scale
            // of max(0.25, 0.5) = 0.5 and a fit scale of min(1.08, 3.84) = 1.08, so the scale is
            // 1.08. The image becomes 1080x540 and is moved by (0, 690), which places it around
            // the frame at (415, 835) to (665, 1085).
            float scale = Math.max((float) focusWidth / bitmap.getWidth(), (float) focusHeight / bitmap.getHeight());
            scale = Math.max(scale, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // The outer rectangle is wound clockwise and the frame counter-clockwise, so under the
        // default non-zero fill rule the frame is left as a hole and only the area around it is
        // darkened.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == Style.CIRCLE) {
            float radius = Math.min(focusRect.width(), focusRect.height()) / 2f;
            path.addCircle(focusRect.centerX(), focusRect.centerY(), radius, Path.Direction.CCW);
            canvas.drawPath(path, maskPaint);
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), radius, borderPaint);
        } else {
            path.addRect(focusRect, Path.Direction.CCW);
            canvas.drawPath(path, maskPaint);
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // The picture can be moved by one finger only, and there is no pinch zoom; with no
                // bitmap the move is ignored.
                if (bitmap != null) {
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // With the fitted example (image spanning x 0 to 1080, frame spanning x 415 to
                    // 665), dx is clamped to the range -415 to 415, so neither image edge can pass
                    // into the frame.
                    matrix.mapRect(imageRect);
                    // keep the frame covered by the picture
                    dx = Math.max(focusRect.right - imageRect.right, Math.min(focusRect.left - imageRect.left, dx));
                    dy = Math.max(focusRect.bottom - imageRect.bottom, Math.min(focusRect.top - imageRect.top, dy));
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                    // Updated only after a move is applied, so each move is measured from the
                    // previous event, not from the down point.
                    lastTouch.set(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Crops the part under the frame, scales it to expectWidth x exceptHeight and saves it as a
     * JPEG (PNG for a circle that is not saved as a rectangle) in folder, off the main thread. The
     * listener hears the outcome on the main thread.
     */
    public void saveBitmapToFile(File folder, int expectWidth, int exceptHeight, boolean isSaveRectangle) {
        if (bitmap == null) {
            return;
        }
        Matrix inverse = new Matrix();
        // The inverse matrix maps the frame from view pixels back to bitmap pixels. In the fitted
        // example (scale 1.08, offset (0, 690)), the frame maps to (384.3, 134.3) to (615.7,
        // 365.7), which gives left 384, top 134 and a 231x231 crop.
        matrix.invert(inverse);
        RectF source = new RectF(focusRect);
        inverse.mapRect(source);
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        // The PNG or JPEG choice only sets the file format; the cropped bitmap is still
        // rectangular.
        final boolean png = focusStyle == Style.CIRCLE && !isSaveRectangle;
        // The file name is chosen before the size check, so even the error callback receives the
        // path that would have been written.
        final File file = new File(folder, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        if (width <= 0 || height <= 0) {
            // An empty crop is reported right away on the calling thread, not posted like the
            // outcomes of a write.
            if (listener != null) {
                listener.onBitmapSaveError(file);
            }
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        // The crop is scaled only when both target sizes are positive; otherwise it is saved at
        // its own crop size.
        final Bitmap output = expectWidth > 0 && exceptHeight > 0
                ? Bitmap.createScaledBitmap(cropped, expectWidth, exceptHeight, true) : cropped;
        final Handler handler = new Handler(Looper.getMainLooper());
        // The folder is created and the file written off the calling thread; a failed compress or
        // an exception leaves saved false and ends in onBitmapSaveError. The quality of 90 applies
        // to JPEG only, since PNG is lossless.
        new Thread(() -> {
            boolean saved = false;
            if (!folder.exists()) {
                folder.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                saved = output.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean success = saved;
            // The listener is read when the post runs, so one set or cleared during the write is
            // the one that hears the outcome.
            handler.post(() -> {
                if (listener != null) {
                    if (success) {
                        listener.onBitmapSaveSuccess(file);
                    } else {
                        listener.onBitmapSaveError(file);
                    }
                }
            });
        }).start();
    }
}
