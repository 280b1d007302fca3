/*
 * Clips its children to a rectangle with 8dp rounded corners. onSizeChanged rebuilds the clip path
 * from the new size. dispatchDraw applies the path around the children's drawing and restores the
 * canvas afterwards.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * Container of the question's pictures whose content is clipped to rounded corners.
 */
public class CornerView extends FrameLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = ScreenUtil.dpToPx(8.0F);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt only when the size changes, not on every frame.
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the clip from reaching anything drawn after the children.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
