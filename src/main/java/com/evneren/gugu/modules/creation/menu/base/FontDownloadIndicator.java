/*
 * Round font icon, loaded by the drawee base view, that shows download progress. In STATE_NORMAL
 * and STATE_PROCESS it measures borderSize larger on each side and clips the image inside that
 * margin. NORMAL draws a grey ring with a downward arrow in its upper-right gap; PROCESS draws a
 * two-colour progress arc. In STATE_DONE it keeps the base size and draws an accent disc behind
 * the image when selected, or a grey outline otherwise. Call setState first, because setProgress
 * and setMaxProgress are ignored outside STATE_PROCESS.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.view.SimpleDraweeView;

public class FontDownloadIndicator extends SimpleDraweeView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PROCESS = 1;
    public static final int STATE_DONE = 2;

    /**
     * Shared by all ring drawing. Style, colour and cap are set again before each use because
     * earlier branches change them.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderSize = 3;
    private RectF rect = new RectF();
    /**
     * Scratch rectangle reused for every clip and arc bound, so onDraw allocates nothing.
     */
    private RectF tmp = new RectF();
    private Path arrowPath = new Path();

    private int state = STATE_NORMAL;
    private int maxProcess = 100;
    private int currentProcess = 0;

    public FontDownloadIndicator(Context context) {
        this(context, null);
    }

    public FontDownloadIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
    }

    /**
     * @param process 0~100
     */
    public void setProgress(@IntRange(from = 0, to = 100) int process){
        // Values passed while not in STATE_PROCESS are dropped, not kept for later.
        if (state == STATE_PROCESS) {
            currentProcess = process;
            invalidate();
        }
    }

    public void setMaxProgress(int maxProcess){
        if (state == STATE_PROCESS) {
            this.maxProcess = maxProcess;
            invalidate();
        }
    }

    public void setState(int state){
        if (this.state != state) {
            this.state = state;
            // Uses requestLayout because entering or leaving STATE_DONE changes the measured size
            // by the border.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a base size of 40 x 40 with border 3 measures 46 x 46 outside STATE_DONE.
        if (state != STATE_DONE && borderSize > 0) {
            setMeasuredDimension(getMeasuredWidth() + borderSize * 2, getMeasuredHeight() + borderSize * 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Holds the full view bounds; each drawing step copies it into tmp before insetting.
        rect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state != STATE_DONE) {
            canvas.save();
            tmp.set(rect);
            tmp.inset(borderSize, borderSize);
            // Clipping to the inset rectangle keeps the image inside the ring band.
            canvas.clipRect(tmp);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            tmp.set(rect);
            if (isSelected()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#fc6970"));
                canvas.drawCircle(tmp.centerX(), tmp.centerY(), tmp.width() / 2, paint);
            } else {
                // Strokes are centred on the path, so insetting by half the stroke width keeps the
                // stroke inside the view. With border 3, integer division insets by 1.
                tmp.inset(borderSize / 2, borderSize / 2);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#9fa0a1"));
                canvas.drawCircle(tmp.centerX(), tmp.centerY(), tmp.width() / 2, paint);
            }
            super.onDraw(canvas);
        }

        if (state == STATE_NORMAL) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#9fa0a1"));
            tmp.set(rect);
            tmp.inset(borderSize / 2, borderSize / 2);
            // The arc starts at -30 degrees and sweeps 320 clockwise, ending at 290. That leaves a
            // 40-degree gap at the upper right where the arrow sits.
            canvas.drawArc(tmp, -30, 320, false, paint);
            arrowPath.reset();
            // Arrow shaft runs 9 dp from the right edge, from 2 dp down to 31.25% of the height.
            // Two strokes, each 2 dp wide and 4 dp high, meet at the shaft's bottom end.
            arrowPath.moveTo(getMeasuredWidth() - dp2px(9), dp2px(2));
            arrowPath.lineTo(getMeasuredWidth() - dp2px(9), (float) (getMeasuredHeight() * 0.3125));
            arrowPath.lineTo(getMeasuredWidth() - dp2px(9) - dp2px(2), (float) (getMeasuredHeight() * 0.3125) - dp2px(4));
            arrowPath.moveTo(getMeasuredWidth() - dp2px(9), (float) (getMeasuredHeight() * 0.3125));
            arrowPath.lineTo(getMeasuredWidth() - dp2px(9) + dp2px(2), (float) (getMeasuredHeight() * 0.3125) - dp2px(4));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(Color.parseColor("#9fa0a1"));
            canvas.drawPath(arrowPath, paint);
        } else if (state == STATE_PROCESS) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.BUTT);
            tmp.set(rect);
            tmp.inset(borderSize / 2, borderSize / 2);
            // Sweep in degrees: 40 of 100 gives 144. The accent arc runs clockwise from the top,
            // and the grey arc covers the other 216 counter-clockwise from the top.
            int angle = (int) ((currentProcess * 1.0f / maxProcess) * 360);
            paint.setColor(Color.parseColor("#fc6970"));
            canvas.drawArc(tmp, 270, angle, false, paint);
            paint.setColor(Color.parseColor("#9fa0a1"));
            canvas.drawArc(tmp, 270, -(360 - angle), false, paint);
        }
    }

    /**
     * Converts dp to pixels with the current display density, truncating toward zero.
     */
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
