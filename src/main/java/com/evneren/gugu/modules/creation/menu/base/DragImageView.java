/*
 * Image view the user drags around inside a RelativeLayout parent by changing its margins, drawn
 * over a grey filled rectangle with a soft shadow. On touch down it clears the view's layout rules
 * and copies its current position into the left and top margins. Each move then shifts those
 * margins by the raw pointer delta, clamped so the view stays within the screen width and the
 * parent's height. Every touch event is consumed, so views underneath never receive it.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evneren.lib.core.app.DisplayUtils;

public class DragImageView extends android.support.v7.widget.AppCompatImageView {

    /**
     * Used as the inset on all sides and as the shadow's vertical offset, so the grey rectangle
     * shows around the image edge.
     */
    private static final int PADDING = 2;

    @ColorInt
    private static final int SHADOW_COLOR = 0xFFcccccc;

    private Paint shadowPaint;
    private RectF shadowRound;
    /**
     * Raw screen coordinates of the previous touch event, used to compute each move's delta.
     */
    private float lastX;
    private float lastY;

    public DragImageView(Context context) {
        super(context);
        init();
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        shadowPaint = new Paint();
        shadowPaint.setColor(SHADOW_COLOR);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(2, 0, PADDING, SHADOW_COLOR);
        setPadding(PADDING,PADDING,PADDING,PADDING);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking off the pointer index lets multi-touch variants match. Only down and move are
        // handled; other actions are ignored but still consumed by the return below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initLocation();
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateLocation(event.getRawX() - lastX, event.getRawY() - lastY);
                // Stored truncated to whole pixels, so the next delta is measured from the
                // truncated position.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
        }
        return true;
    }

    private void initLocation(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            return;
        // Clearing every rule, such as centring or alignment, leaves the margins as the only thing
        // placing the view. A view centred at left 120 gets leftMargin 120 and does not jump.
        int anchor_count = lp.getRules().length;
        for(int i=0; i<anchor_count; i++){
            lp.addRule(i, 0);
        }
        lp.leftMargin = getLeft();
        lp.topMargin = getTop();
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
    }

    private void updateLocation(float dx, float dy){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            return;
        // The float deltas are added to int margins, so any fraction is dropped on each move.
        lp.leftMargin += dx;
        lp.topMargin += dy;
        // The horizontal bound is the display width, not the parent's width; the vertical bound
        // below uses the parent's height.
        if (lp.leftMargin < 0)
            lp.leftMargin = 0;
        else if (lp.leftMargin + getWidth() > DisplayUtils.getWidthPixels())
            lp.leftMargin = DisplayUtils.getWidthPixels() - getWidth();
        if (lp.topMargin < 0)
            lp.topMargin = 0;
        else if (lp.topMargin + getHeight() > ((View)getParent()).getHeight())
            lp.topMargin = ((View)getParent()).getHeight() - getHeight();
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shadowRound == null) {
            shadowRound = new RectF(0, 0, getWidth(), getHeight());
        } else {
            shadowRound.set(0, 0, getWidth(), getHeight());
        }
        // A zero corner radius draws a plain rectangle. It is drawn before super.draw so the image
        // paints on top, leaving only the padding band grey.
        canvas.drawRoundRect(shadowRound, 0, 0, shadowPaint);
        super.draw(canvas);
    }
}
