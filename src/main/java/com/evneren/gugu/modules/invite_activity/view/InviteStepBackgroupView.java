/*
 * Shows an image and erases the parts of it that a stepped progress trail has not reached yet.
 * setStep stores the step and its progress fraction, rebuilds the StepPath and asks for a redraw.
 * onLayout rebuilds the path again because every rectangle is scaled from the view width. draw
 * paints the image first and then fills the path with a transparent SRC_OUT paint, which clears
 * those pixels.
 */
package com.evneren.gugu.modules.invite_activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class InviteStepBackgroupView extends AppCompatImageView {

    private StepPath stepPath;
    private Paint cleanPaint;
    /**
     * Kept with the two counts below so onLayout can rebuild the path from the last values passed
     * to setStep.
     */
    private @IntRange(from = 0, to = 9)
    int step;

    private int stepCount;

    private int totalStepCount;

    public InviteStepBackgroupView(Context context) {
        super(context);
        init(context);
    }

    public InviteStepBackgroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InviteStepBackgroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A software layer lets the transfer mode act on the pixels this view has already drawn.
        super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        stepPath = new StepPath();
        // Width is still 0 here, so every rectangle has zero size until the view is laid out.
        stepPath.update(0, 0, 1);
        cleanPaint = new Paint();
        cleanPaint.setStyle(Paint.Style.FILL);
        cleanPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        cleanPaint.setAntiAlias(true);
        cleanPaint.setColor(Color.TRANSPARENT);
        // SRC_OUT gives source alpha times one minus destination alpha, so a fully transparent
        // source leaves every covered pixel transparent.
        cleanPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        super.draw(canvas);
        // Must come after super.draw, since the clear only removes pixels that are already drawn.
        canvas.drawPath(stepPath, cleanPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width is known from here on, so the percentages map to real pixels.
        stepPath.update(step, stepCount, totalStepCount);
    }

    public void setStep(@IntRange(from = 0, to = 9) int step, int stepCount, int totalStepCount) {
        this.step = step;
        this.stepCount = stepCount;
        this.totalStepCount = totalStepCount;
        stepPath.update(step, stepCount, totalStepCount);
        invalidate();
    }

    /**
     * Area painted over the image for the current step; coordinates are percentages of the view width.
     */
    private class StepPath extends Path {
        public void update(int step, int stepCount, int totalStepCount) {
            reset();
            // Fraction of the current step that is done: stepCount 1 of totalStepCount 2 gives
            // 0.5.
            float pc = stepCount * 1f / totalStepCount;
            // A zero fraction is treated as a whole step.
            if (pc == 0) {
                pc = 1;
            }
            if (step < 1) {
                // stepCount 0 needs its own case, because the forced pc of 1 would give the empty
                // span 24..24.
                if (stepCount != 0) {
                    // With pc 0.5 this clears from 12% to 24% across, so the first 12% of the
                    // trail shows.
                    appendStep((int) (pc * 24), 0, 24, 17);
                } else {
                    appendStep(0, 0, 24, 17);
                }
                appendStep(24, 0, 100, 17);
                appendStep(0, 17, 100, 100);
            } else if (step < 2) {
                appendStep(24 + (int) (pc * 26), 0, 100, 17);
                appendStep(0, 17, 100, 100);
            } else if (step < 3) {
                appendStep(50 + (int) (pc * 27), 0, 77, 17);
                appendStep(77, 0, 100, 17);
                appendStep(0, 17, 100, 100);
            } else if (step < 4) {
                if (pc < 0.3) {
                    appendStep(77 + (int) (pc * 23), 0, 100, 17);
                    appendStep(0, 17, 100, 100);
                } else if (pc <= 0.6) {
                    // With pc 0.5 the top edge is 6 + (int) 8.5 = 14%, and everything below it is
                    // cleared.
                    appendStep(0, 6 + (int) ((pc * 34) / 2), 100, 100);
                } else {
                    appendStep(0, 23, 100 - ((int) (pc * 23)), 100);
                }
            } else if (step < 5) {
                // The right edge shrinks from 77% toward 50% as pc grows: pc 0.5 gives 77 - 13 =
                // 64.
                int pl = 77 - (int) (pc * 27);
                appendStep(50, 23, pl, 40);
                appendStep(0, 23, pl, 40);
                appendStep(0, 40, 100, 100);
            } else if (step < 6) {
                int pl = 50 - (int) (pc * 26);
                appendStep(24, 23, pl, 40);
                appendStep(0, 23, pl, 40);
                appendStep(0, 40, 100, 100);
            } else if (step < 7) {
                if (pc < 0.3) {
                    appendStep(0, 23, 24 - (int) (pc * 24), 40);
                    appendStep(0, 40, 100, 100);
                } else if (pc < 0.6) {
                    appendStep(0, 23 + (int) (pc * 20), 6, 43);
                    appendStep(0, 43, 100, 100);
                } else {
                    appendStep((int) (pc * 24), 45, 100, 100);
                }
            } else if (step < 8) {
                appendStep(24 + (int) (pc * 26), 45, 100, 100);
            } else if (step < 9) {
                // The offset is pc times 25; for step 9 or more the path stays empty and nothing
                // is cleared.
                appendStep(50 + (int) ((pc * 50) / 2), 45, 100, 100);
            }
        }

        private void appendStep(int x1, int y1, int x2, int y2) {
            addRect(new RectF(getWidthPercent(x1), getWidthPercent(y1),
                    getWidthPercent(x2), getWidthPercent(y2)), Path.Direction.CW);
        }

        private int getWidthPercent(int percent) {
            // Vertical values are also scaled by width: with a width of 1000 px, 17 becomes 170 px
            // down.
            return InviteStepBackgroupView.this.getWidth() * percent / 100;
        }
    }
}
