/*
 * Draws a small operation button in one of three states: an add icon, a circular download-progress
 * pie, or a selected icon. Callers switch states through the three show methods, and each one
 * stores the state and calls invalidate so that onDraw redraws. onDraw picks the drawing by the
 * stored status. The centre point and content rectangle come from the view size minus padding, and
 * onSizeChanged recomputes them. Until a show method is called, the status stays 0, which matches
 * no case, so nothing is drawn.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 背景音乐计划库操作
 */
@SuppressWarnings("WeakerAccess")
public class OperationView extends View {
    public OperationView(Context context) {
        super(context);
        init();
    }

    public OperationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private Paint paint;
    private Point centerPoint;
    private RectF contentRect;
    /**
     * Computes the geometry once during construction so onDraw never sees null fields. At that
     * point width and height are still 0, so the rectangle comes from padding alone until
     * onSizeChanged runs.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        resetCenterPoint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCenterPoint();
    }

    /**
     * Example: a 100x60 view with padding 10 on every side gives w=80 and h=40, centre (50,30) and
     * contentRect (10,10,90,50). Integer division rounds the centre down for odd sizes.
     */
    private void resetCenterPoint() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft() + w / 2;
        int y = getPaddingTop() + h / 2;
        centerPoint = new Point(x, y);
        contentRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
    }

    @IntDef({STATUS_ADD, STATUS_DOWNLOAD, STATUS_SELECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationStatus {
    }
    /**
     * 初始化 可添加
     */
    public static final int STATUS_ADD = 1;
    /**
     * 未选择 下载中状态
     */
    public static final int STATUS_DOWNLOAD = 2;
    /**
     * 选择 可移除
     */
    public static final int STATUS_SELECTED = 3;
    /**
     * Grey fill for the full circle behind the progress wedge. It is resolved once, when the class
     * loads.
     */
    @ColorInt
    private static final int COLOR_DOWNLOAD = ResourcesUtils.getColor(R.color.color_bdbdbd);
    @DrawableRes
    private static final int ICON_ADD = R.drawable.btn_add;
    /**
     * White covers the part of the circle that has not downloaded yet.
     */
    @ColorInt
    private static final int COLOR_UNDOWNLOAD = Color.WHITE;
    private static final int ICON_SELECTED = R.drawable.btn_finish;

    @OperationStatus
    private int currentStatus;

    /**
     * Returns 0 before any show method has been called.
     */
    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Only showDownloadStatus writes this value, so it keeps its last value after the view
     * switches to another state.
     */
    private float progress;

    @FloatRange(from = 0.0, to = 1.0)
    public float getDownloadProgress() {
        return progress;
    }

    public void showAddStatus() {
        currentStatus = STATUS_ADD;
        invalidate();
    }

    /**
     * 展示下载状态
     *
     * @param progress1 下载进度，超出 0~1 时截断
     */
    public void showDownloadStatus(@FloatRange(from = 0.0, to = 1.0) float progress1) {
        currentStatus = STATUS_DOWNLOAD;
        // Clamping example: an input of 1.3 is stored as 1, and -0.2 is stored as 0.
        if (progress1 < 0) {
            progress1 = 0;
        } else if (progress1 > 1) {
            progress1 = 1;
        }
        this.progress = progress1;
        invalidate();
    }

    public void showSelectedStatus() {
        currentStatus = STATUS_SELECTED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (currentStatus) {
            case STATUS_ADD:
                // The drawable is fetched again on every draw and cast to BitmapDrawable. Its
                // bounds are stretched to the content rectangle, so the icon's own aspect ratio is
                // not kept.
                BitmapDrawable drawable = (BitmapDrawable) ResourcesUtils.getDrawable(ICON_ADD);
                setBounds(drawable);
                drawable.draw(canvas);
                break;
            case STATUS_DOWNLOAD:
                paint.setColor(COLOR_DOWNLOAD);
                // The radius is half the shorter side, so an 80x40 content rectangle gives a
                // circle of radius 20.
                canvas.drawCircle(centerPoint.x, centerPoint.y, Math.min(contentRect.width() / 2, contentRect.height() / 2), paint);
                paint.setColor(COLOR_UNDOWNLOAD);
                // The drawArc overload that takes four floats exists only from API 21, so older
                // versions pass a RectF with the same edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The white pie wedge is inset by 1dp, plus one extra pixel on the right and
                    // bottom, so a grey rim stays visible. The wedge starts at progress*360-90 and
                    // sweeps the remaining fraction. At progress 0.25 it starts at 0° (3 o'clock)
                    // and sweeps 270°, which leaves a grey quarter from 12 to 3 o'clock. At 0 the
                    // whole circle is white, and at 1 it is all grey.
                    canvas.drawArc(
                            contentRect.left + DisplayUtils.dp2px(1),
                            contentRect.top + DisplayUtils.dp2px(1),
                            contentRect.right - DisplayUtils.dp2px(1) - 1,
                            contentRect.bottom - DisplayUtils.dp2px(1) - 1,
                            (progress * 360) - 90,
                            (1 - progress) * 360,
                            true, paint);
                } else {
                    canvas.drawArc(
                            new RectF(
                                    contentRect.left + DisplayUtils.dp2px(1),
                                    contentRect.top + DisplayUtils.dp2px(1),
                                    contentRect.right - DisplayUtils.dp2px(1) - 1,
                                    contentRect.bottom - DisplayUtils.dp2px(1) - 1)
                            ,
                            (progress * 360) - 90,
                            (1 - progress) * 360,
                            true, paint);
                }
                break;
            case STATUS_SELECTED:
                BitmapDrawable drawableSelected = (BitmapDrawable) ResourcesUtils.getDrawable(ICON_SELECTED);
                setBounds(drawableSelected);
                drawableSelected.draw(canvas);
                break;
        }
    }

    /**
     * The float edges are truncated to int, so fractional padding is rounded toward zero.
     */
    private void setBounds(@NonNull Drawable drawable) {
        drawable.setBounds((int) contentRect.left, (int) contentRect.top, (int) contentRect.right, (int) contentRect.bottom);
    }
}
