/*
 * Draws a horizontal progress track with the minimum value printed at its left end and the maximum
 * at its right end. An arrow drawable sits under the current position, with a rounded label below
 * it showing the current count. onDraw runs its steps in a fixed order. drawMinAndMaxText returns
 * the track's x bounds and halves baseLineY, which drawBackground and drawForeground then use as
 * the track's y position. drawForeground returns the end of the filled part, and drawIndex places
 * the arrow and label from that point. setProgress is the only setter and triggers a redraw.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;

public class ClubShopProgress extends View {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#dbdbdb");
    private static final int DEFAULT_FOREGROUND_COLOR = Color.parseColor("#3fb4ff");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#222222");
    private static final int DEFAULT_INDEX_TEXT_COLOR = Color.parseColor("#666666");
    private static final int DEFAULT_INDEX_BG_COLOR = Color.parseColor("#f2f2f2");
    private static final int DEFAULT_TEXT_SIZE = 12;
    private static final int DEFAULT_PROGRESS_H = 8;
    private static final int DEFAULT_GAP = 10;
    private static final int DEFAULT_INDEX_TEXT_SIZE = 11;

    private Paint mTextPaint;
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;
    private Paint mIndexBgPaint;
    private Paint mIndexTextPaint;

    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int mForegroundColor = DEFAULT_FOREGROUND_COLOR;

    private int maxProgressText;

    private int minProgressText;

    private int currentProgress;

    /**
     * Set to the text size at the start of each draw, then halved, so the track sits at half the
     * text size plus 2dp.
     */
    private float baseLineY;

    public ClubShopProgress(Context context) {
        this(context, null);
    }

    public ClubShopProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClubShopProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializePaints();
    }

    /**
     * The track paints use the bar height as their stroke width, with round caps. As a result,
     * each drawn line extends half that height beyond its end points.
     */
    private void initializePaints() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(DEFAULT_TEXT_COLOR);
        mTextPaint.setTextSize(sp2px(DEFAULT_TEXT_SIZE));

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundPaint.setStrokeWidth(dp2px(DEFAULT_PROGRESS_H));
        mBackgroundPaint.setColor(mBackgroundColor);


        mForegroundPaint = new Paint();
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setStrokeWidth(dp2px(DEFAULT_PROGRESS_H));
        mForegroundPaint.setColor(mForegroundColor);


        mIndexBgPaint = new Paint();
        mIndexBgPaint.setAntiAlias(true);
        mIndexBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mIndexBgPaint.setStrokeWidth(dp2px(3));
        mIndexBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mIndexBgPaint.setColor(DEFAULT_INDEX_BG_COLOR);

        mIndexTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexTextPaint.setAntiAlias(true);
        mIndexTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndexTextPaint.setColor(DEFAULT_INDEX_TEXT_COLOR);
        mIndexTextPaint.setTextSize(sp2px(DEFAULT_INDEX_TEXT_SIZE));
    }


    private float sp2px(float sp) {
        float scale = getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Adds 0.5 so that a later int cast rounds; sp2px has no such offset. At density 2, dp2px(8)
     * gives 16.5.
     */
    private float dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 当MeasureSpec为精确模式，复用父类的测量结果
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            //计算出View的高度
            float h = dp2px(DEFAULT_TEXT_SIZE) + dp2px(10) * 2 + dp2px(11);
            // Passes the width spec through as the width. The height sum is truncated and then
            // doubled: at density 2 it is 24.5 + 41 + 22.5 = 88, giving 176 pixels.
            setMeasuredDimension(widthMeasureSpec, (int) h*2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn unless 0 <= min < max. This keeps maxProgressText at 1 or more, so the
        // division in drawForeground never divides by zero.
        if (minProgressText < 0 || minProgressText >= maxProgressText)
            return;

        baseLineY = mTextPaint.getTextSize();
        float[] ftsX = drawMinAndMaxText(canvas);


        drawBackground(canvas, ftsX);
        float[] currentPoint = drawForeground(canvas, ftsX);


        // draw index
        drawIndex(canvas, currentPoint);
    }

    private float[] drawMinAndMaxText(Canvas canvas) {

        float[] ftsX = new float[2];

        // 最小值
        String text = String.valueOf(minProgressText);
        float minTextWidth = mTextPaint.measureText(text);
        // Centring at half the text width puts the left edge of the text at 0; the max text
        // mirrors this against the right edge.
        float minTextX = 0 + minTextWidth /2;
        canvas.drawText(text, minTextX, baseLineY, mTextPaint);

        // 最大值
        text = String.valueOf(maxProgressText);
        float maxTextWidth = mTextPaint.measureText(text);
        float maxTextX = getWidth() - maxTextWidth /2;
        canvas.drawText(text, maxTextX, baseLineY, mTextPaint);

        // The track runs between the inner edges of the two labels, inset by a 10dp gap on each
        // side.
        ftsX[0] = minTextX + minTextWidth / 2 + dp2px(DEFAULT_GAP);
        ftsX[1] = maxTextX - maxTextWidth / 2 - dp2px(DEFAULT_GAP);
        baseLineY /= 2;
        return ftsX;
    }

    private void drawBackground(Canvas canvas, float[] ftsX) {
        float y = baseLineY + dp2px(2);
        float r = dp2px(DEFAULT_PROGRESS_H) / 2;
        float startX = ftsX[0] + r;
        float endX = ftsX[1] - r;
        mBackgroundPaint.setStrokeWidth(dp2px(DEFAULT_PROGRESS_H));
        canvas.drawLine(startX, y, endX, y, mBackgroundPaint);
    }

    private float[] drawForeground(Canvas canvas, float[] ftsX) {
        float y = baseLineY + dp2px(2);
        float r = dp2px(DEFAULT_PROGRESS_H) / 2;
        float startX = ftsX[0] + r;
        float endX = ftsX[1] - r;
        // The filled share is currentProgress divided by maxProgressText, with no offset for the
        // minimum. For example, a 200px track with current 3 and max 10 fills 60px.
        float currentX = (endX - startX) * currentProgress / maxProgressText;
        endX = startX + currentX;
        canvas.drawLine(startX, y, endX, y, mForegroundPaint);

        // return position index
        float[] ftsIndex = new float[2];
        // Adds the cap radius so the returned x marks the visible end of the rounded fill.
        ftsIndex[0] = endX  + r;
        ftsIndex[1] = y;
        return ftsIndex;
    }

    private void drawIndex(Canvas canvas, float[] currentPoint) {
        final Drawable drawable = getContext().getResources().getDrawable(R.drawable.pic_jiantou_28);
        Rect rect = new Rect();
        // The arrow sits 10dp below the track's centre line, at the drawable's intrinsic size.
        rect.top = (int) (currentPoint[1] + dp2px(DEFAULT_GAP));
        rect.bottom = rect.top + drawable.getIntrinsicHeight();
        // At zero the fill has no length, so currentPoint[0] is the start point plus r. Moving
        // left by r centres the arrow on the start cap.
        if (currentProgress == 0) {
            // special draw
            float r = dp2px(DEFAULT_PROGRESS_H) / 2;
            rect.left = (int) (currentPoint[0] - r - drawable.getIntrinsicWidth()/2);
        } else {
            rect.left = (int) (currentPoint[0] - drawable.getIntrinsicWidth()/2);
        }
        rect.right = rect.left + drawable.getIntrinsicWidth();
        drawable.setBounds(rect);
        drawable.draw(canvas);

        // draw text index background

        String text = "今天仅剩"+currentProgress+"个";
        float textWidth = mIndexTextPaint.measureText(text);
        float textHeight = mIndexTextPaint.getTextSize();
        // The label box adds about 8dp of width and 20dp of height around the measured text.
        float textBgWidth = textWidth + dp2px(DEFAULT_GAP) * 0.8f;
        float textBgHeight = textHeight + dp2px(DEFAULT_GAP)*2;
        RectF rectF = new RectF();
        rectF.top = rect.bottom;
        rectF.bottom = rectF.top + textBgHeight;
        rectF.right = currentPoint[0] + textBgWidth/2;
        // The box is first centred on the arrow. It is then pulled 5dp inside the right edge, and
        // if it would start left of 0 it is moved to start 5dp from the left instead. When the box
        // is wider than the view, the left clamp wins.
        if (rectF.right > getWidth()) {
            rectF.right = getWidth() - dp2px(5);
        }
        rectF.left = rectF.right - textBgWidth;
        if (rectF.left < 0) {
            rectF.left = 0 + dp2px(5);
            rectF.right = rectF.left + textBgWidth;
        }
        canvas.drawRoundRect(rectF, dp2px(3), dp2px(3), mIndexBgPaint);

        // draw text
        Paint.FontMetrics fontMetrics = mIndexTextPaint.getFontMetrics();
        // Half of descent plus ascent is the distance from the baseline to the text's middle, so
        // subtracting it centres the text vertically in the box.
        float offset = (fontMetrics.descent + fontMetrics.ascent) / 2;
        canvas.drawText(text, rectF.centerX(), rectF.centerY() - offset, mIndexTextPaint);
    }


    /**
     * Stores the values without any checks; onDraw decides whether anything is drawn.
     */
    public void setProgress(int min, int max, int current) {
        this.minProgressText = min;
        this.maxProgressText = max;
        this.currentProgress = current;
        invalidate();
    }

}
