/*
 * Dims the whole view with translucent black except for a clear window as tall as the view and
 * height divided by the aspect ratio wide. Callers slide the window horizontally by pixel offset
 * or by a fraction of the free width. A software layer lets the SRC_OUT fill read the white window
 * just drawn and leave that area transparent.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {

    private static final int BG_COLOR = Color.argb(125, 0, 0, 0);

    private Paint paintBg;
    private Paint paintHigh;

    private Rect rect;
    private float viewAspectRatio = 1f;

    public OverlayView(Context context) {
        super(context);
        init(context);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        super.setLayerType(LAYER_TYPE_SOFTWARE, null);
        paintHigh = new Paint();
        paintHigh.setStyle(Paint.Style.FILL);
        paintHigh.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintHigh.setColor(Color.WHITE);
        paintHigh.setAntiAlias(true);

        paintBg = new Paint();
        paintBg.setStyle(Paint.Style.FILL);
        paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBg.setAntiAlias(true);
        paintBg.setColor(BG_COLOR);
        // SRC_OUT keeps the dim colour only where nothing opaque is drawn yet, so the white
        // rectangle becomes a hole.
        paintBg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(rect, paintHigh);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintBg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The window is created once, at the first measure, from the height and the ratio at that
        // time: height 300 with ratio 0.75 gives width 400. Before this, rect is null, so the
        // offset setters need a measured view.
        if (rect == null) {
            rect = new Rect(0, 0, (int) (getMeasuredHeight() / viewAspectRatio), getMeasuredHeight());
        }
    }

    public void setOffsetX(int x) {
        // Width is recomputed from the current ratio, so a ratio set after measuring takes effect
        // at the next offset change.
        int rectWidth = (int) (rect.height() / viewAspectRatio);
        rect.left = x;
        rect.right = rect.left + rectWidth;
        invalidate();
    }

    public void setOffsetXPercent(float percent) {
        // A fraction of 0 puts the window at the left edge and 1 puts it flush right. View width
        // 1000 with a 400-wide window and 0.5 gives left 300.
        setOffsetX((int) ((getWidth() - rect.width()) * percent));
    }

    public void setViewAspectRatio(float aspectRatio) {
        viewAspectRatio = aspectRatio;
    }
}
