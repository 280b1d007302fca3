/*
 * Draws an HSV color picker: a square whose horizontal axis is saturation and vertical axis is
 * value for the current hue, and a vertical hue bar to its right, each with its own tracker.
 * onSizeChanged lays out the square, then the bar beside it, then builds the gradient paints. It
 * must go in that order because the later steps read mRectLeft. A touch that starts inside one of
 * the two areas keeps editing that area until the gesture ends. Each event updates mHue, or mSat
 * and mVal, moves the tracker, rebuilds the square's shader when the hue changes, and reports the
 * new color to the listener.
 */
package com.evneren.gugu.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public class ColorPickerView extends View {

    /**
     * 竖条宽度
     */
    private int mTrackerWidth;
    /**
     * 超出左右边框的长度
     */
    private int mOverBorderLength;


    /**
     * Paint for the saturation/value square (mPaintLeft) and for the hue bar (mPaintRight);
     * onSizeChanged recreates both through initPaint on every size change.
     */
    private Paint mPaintLeft;
    private Paint mPaintRight;
    private RectF mRectLeft;
    private RectF mRectRight;
    /**
     * Content area inside the view's padding; the square and the bar are laid out within it.
     */
    private RectF mDrawRect;
    /**
     * 色相
     */
    private float mHue = 360f;
    /**
     * 饱和度
     */
    private float mSat;
    /**
     * 明度
     */
    private float mVal;

    /**
     * Tracker offset inside mRectLeft, measured in pixels from its top-left corner rather than in
     * view coordinates; x grows with saturation, and y grows as value falls.
     */
    private Point mTrakerLeftPoint = new Point(0, 0);
    /**
     * Only y is used: the hue tracker's offset from the bar's top. It starts at 0, the top, which
     * matches mHue starting at 360.
     */
    private Point mTrakerRightPoint = new Point(0, 0);

    /**
     * mComposeShader multiplies mHorizontalShader (white to the pure hue) by mVerticalShader
     * (white to black), giving the saturation/value plane; only the horizontal one depends on the
     * hue.
     */
    private Shader mHorizontalShader;
    private Shader mVerticalShader;
    private Shader mComposeShader;

    /**
     * Bounds of the circular tracker, a square of side 2 * mTrackerRadius centered on
     * mTrakerLeftPoint.
     */
    private RectF mOvalRect;
    private int mTrackerOvalColor = Color.WHITE;
    private int mTrackerRectColor = Color.BLACK;
    /**
     * 圆形追踪器的半径
     */
    private int mTrackerRadius;
    /**
     * 圆形追踪器
     */
    private Paint mTrackerPaintLeft;
    /**
     * 选中色的值竖条
     */
    private Paint mTrackerPaintRight;

    /**
     * Which area the gesture began in; set at ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean isInLeft;
    private boolean isInRight;
    private int mDefaultPadding;
    /**
     * Result of the last caculate call, also returned by onTouchEvent.
     */
    private boolean update;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultData();
        initAttrs(context, attrs);
    }

    private void initDefaultData() {
        // Edit mode uses a density of 1; otherwise half of what DisplayUtils.getDensity returns.
        // For a result of 2, trackerLength is 5 and the default padding 2 after the int casts.
        float density = isInEditMode() ? 1 : DisplayUtils.getDensity() / 2;
        int trackerLength = (int) (5 * density);
        mTrackerRadius = trackerLength;

        mTrackerWidth = trackerLength;
        mOverBorderLength = trackerLength;
        mDefaultPadding = (int) (2.5 * density);
    }

    /**
     * Overrides the defaults from initDefaultData with any styleable values, read by index, so
     * initDefaultData must run first; with no attribute set the defaults stay.
     */
    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);

            mTrackerRadius = typedArray.getDimensionPixelOffset(2, mTrackerRadius);
            mTrackerWidth = typedArray.getDimensionPixelOffset(4, mTrackerWidth);
            mOverBorderLength = typedArray.getDimensionPixelOffset(1, mOverBorderLength);

            mTrackerOvalColor = typedArray.getColor(0, mTrackerOvalColor);
            mTrackerRectColor = typedArray.getColor(3, mTrackerRectColor);

            typedArray.recycle();
        }
    }

    private OnColorChangeListener onColorChangeListener;

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // scale is the height-to-width ratio, always computed from the height spec size even when
        // width drives the result. For height 400 and padding 2: scale = 396 / (465 - 4) ≈ 0.859,
        // so a wrap-content width becomes 465.
        float scale = (height - mDefaultPadding * 2) / (1.1625f * height - mDefaultPadding * 2);


        // Only a wrap-content width with an exact height derives the width from the height; every
        // other combination keeps the spec width and derives the height from it.
        if (widthModel == MeasureSpec.AT_MOST && heightModel == MeasureSpec.EXACTLY) {
            width = (int) (height / scale);
        } else {
            height = (int) (width * scale);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rectangles and paints are rebuilt from scratch on every size change; initLeftRect must
        // run before initRightRect and initPaint, which both read mRectLeft.
        mDrawRect = new RectF();
        mDrawRect.left = getPaddingLeft();
        mDrawRect.right = w - getPaddingRight();

        mDrawRect.top = getPaddingTop();
        mDrawRect.bottom = h - getPaddingBottom();
        initLeftRect();
        initRightRect();
        initPaint();
    }

    /**
     * Builds the square: its side is the content height minus twice mDefaultPadding, inset by that
     * padding, so the content width plays no part. The tracker is then placed from the current
     * mSat and mVal; for a 200-pixel square with sat 0.5 and val 0.25 the offset is (100, 150).
     */
    private void initLeftRect() {
        float left = mDrawRect.left + mDefaultPadding;
        float top = mDrawRect.top + mDefaultPadding;
        float right = mDrawRect.height() + left - mDefaultPadding * 2;
        float bottom = mDrawRect.bottom - mDefaultPadding;
        mRectLeft = new RectF(left, top, right, bottom);

        mTrakerLeftPoint.x = (int) (mSat * mRectLeft.width());
        mTrakerLeftPoint.y = (int) ((1f - mVal) * mRectLeft.height());
        mOvalRect = new RectF(
                mRectLeft.left + mTrakerLeftPoint.x - mTrackerRadius, mRectLeft.top + mTrakerLeftPoint.y - mTrackerRadius,
                mRectLeft.left + mTrakerLeftPoint.x + mTrackerRadius, mRectLeft.top + mTrakerLeftPoint.y + mTrackerRadius
        );
    }


    private void initRightRect() {
        // The bar sits a twentieth of the square's side to its right and is a tenth of that side
        // wide, with the same top and bottom; a 200-pixel square gives a 10-pixel gap and a
        // 20-pixel bar.
        float left = mRectLeft.right + mRectLeft.height() / 20;
        float top = mRectLeft.top;
        float right = left + mRectLeft.height() / 10;
        float bottom = mRectLeft.bottom;
        mRectRight = new RectF(left, top, right, bottom);
    }

    private void initPaint() {
        mPaintRight = new Paint();

        // The hue gradient spans mRectLeft's top and bottom, which equal the bar's. With null
        // positions the 361 colors are spread evenly, from hue 360 at the top down to 0 at the
        // bottom, matching pointToHue.
        Shader paintRightShader = new LinearGradient(mRectLeft.left, mRectLeft.top, mRectLeft.left, mRectLeft
                .bottom, buildHueColorArray(), null, Shader.TileMode.CLAMP);
        mPaintRight.setShader(paintRightShader);

        mHorizontalShader = new LinearGradient(mRectLeft.left, mRectLeft.top, mRectLeft.right, mRectLeft.top,
                0xFFFFFFFF, Color.HSVToColor(new float[]{mHue, 1f, 1f}), Shader.TileMode.CLAMP);
        mVerticalShader = new LinearGradient(mRectLeft.left, mRectLeft.top, mRectLeft.left, mRectLeft.bottom,
                0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        mPaintLeft = new Paint();
        mComposeShader = new ComposeShader(mHorizontalShader, mVerticalShader, PorterDuff.Mode.MULTIPLY);
        mPaintLeft.setShader(mComposeShader);
        // Renders the view in a software layer, which older hardware-accelerated pipelines need to
        // draw a ComposeShader made of two gradients.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaintLeft);

//        追踪器
        mTrackerPaintLeft = new Paint();
        mTrackerPaintLeft.setStyle(Paint.Style.STROKE);
        mTrackerPaintLeft.setStrokeWidth(2);
        mTrackerPaintLeft.setColor(mTrackerOvalColor);
        mTrackerPaintLeft.setAntiAlias(true);

        mTrackerPaintRight = new Paint();
        mTrackerPaintRight.setColor(mTrackerRectColor);
        mTrackerPaintRight.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order puts the trackers over the gradients. The bar tracker is a filled strip
        // mTrackerWidth tall, centered on the hue offset, that reaches mOverBorderLength past each
        // side of the bar.
        canvas.drawRect(mRectRight, mPaintRight);
        canvas.drawRect(mRectLeft, mPaintLeft);
        canvas.drawOval(mOvalRect, mTrackerPaintLeft);
        canvas.drawRect(mRectRight.left - mOverBorderLength, mRectRight.top + mTrakerRightPoint.y -
                        mTrackerWidth / 2
                , mRectRight.right + mOverBorderLength, mRectRight.top + mTrakerRightPoint.y +
                        mTrackerWidth / 2, mTrackerPaintRight);
    }

    /**
     * Entry i holds the fully saturated, full-value color of hue 360 - i, so the array runs from
     * hue 360 down to 0.
     */
    private int[] buildHueColorArray() {
        int[] hue = new int[361];
        for (int i = 0, count = hue.length; i < count; i++) {
            hue[i] = Color.HSVToColor(new float[]{hue.length - i - 1, 1f, 1f});
        }
        return hue;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touched area is chosen once, at ACTION_DOWN; later moves keep editing it
                // even outside its bounds because the point conversions clamp. If neither area was
                // hit, onTouchEvent returns false and the view gets no more events from that
                // gesture.
                isInLeft = mRectLeft.contains(event.getX(), event.getY());
                isInRight = mRectRight.contains(event.getX(), event.getY());
                update = caculate(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = caculate(event);
                break;
            case MotionEvent.ACTION_UP:
                update = caculate(event);
                break;
            // For any other action, update keeps its value from the previous event.
            default:
        }

        if (update) {
            if (onColorChangeListener != null) {
                onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{mHue, mSat, mVal}));
            }
            // A hue change alters only the horizontal gradient, so that gradient and the compose
            // shader are rebuilt around the unchanged vertical one and set on the reset paint.
            if (isInRight) {
                discardOldShader();
                mHorizontalShader = new LinearGradient(mRectLeft.left, mRectLeft.top, mRectLeft.right, mRectLeft
                        .top, 0xFFFFFFFF, Color.HSVToColor(new float[]{mHue, 1f, 1f}), Shader.TileMode.CLAMP);
                mComposeShader = new ComposeShader(mHorizontalShader, mVerticalShader, PorterDuff.Mode.MULTIPLY);

                mPaintLeft.reset();
                mPaintLeft.setShader(mComposeShader);
            }

            if (isInLeft) {
//            更新追踪器位置
                mOvalRect.left = mRectLeft.left + mTrakerLeftPoint.x - mTrackerRadius;
                mOvalRect.top = mRectLeft.top + mTrakerLeftPoint.y - mTrackerRadius;
                mOvalRect.right = mRectLeft.left + mTrakerLeftPoint.x + mTrackerRadius;
                mOvalRect.bottom = mRectLeft.top + mTrakerLeftPoint.y + mTrackerRadius;
            }
            invalidate();
        }

        return update;
    }

    private void discardOldShader() {
        // Resets each shader's local matrix to identity before onTouchEvent replaces the
        // horizontal and compose shaders; the vertical one is kept and reused.
        mHorizontalShader.setLocalMatrix(null);
        mVerticalShader.setLocalMatrix(null);
        mComposeShader.setLocalMatrix(null);
    }

    /**
     * Writes the new saturation and value, or the new hue, depending on the area chosen at
     * ACTION_DOWN, and returns whether either area applies.
     */
    private boolean caculate(MotionEvent event) {
        if (isInLeft) {
            float[] values = pointToSatVal(event.getX(), event.getY());
            mSat = values[0];
            mVal = values[1];
        }

        if (isInRight) {
            mHue = pointToHue(event.getY());
        }

        return isInRight || isInLeft;
    }

    private float[] pointToSatVal(float x, float y) {
        RectF p = mRectLeft;
        float[] satVal = new float[2];
        float width = p.width();
        float height = p.height();
        // Points outside the square are clamped to its edge, and the result is made relative to
        // its top-left corner.
        if (x < p.left)
            x = 0;
        else if (x > p.right)
            x = width;
        else x -= p.left;
        if (y < p.top)
            y = 0;
        else if (y > p.bottom)
            y = height;
        else y -= p.top;
        mTrakerLeftPoint.x = (int) x;
        mTrakerLeftPoint.y = (int) y;
        // Saturation grows left to right and value falls top to bottom. With the square at left
        // 10, top 10, 200 pixels wide and tall, a touch at (110, 60) gives x 100 and y 50, so
        // saturation 0.5 and value 0.75.
        satVal[0] = 1f / width * x;
        satVal[1] = 1f - 1f / height * y;
        return satVal;
    }

    private float pointToHue(float y) {
        RectF p = mRectRight;
        float height = p.height();
        if (y < p.top)
            y = 0;
        else if (y > p.bottom)
            y = height;
        else y -= p.top;
        mTrakerRightPoint.y = (int) y;
        // Clamped like pointToSatVal, then inverted so the top gives 360 and the bottom 0; on a
        // 200-pixel bar an offset of 50 gives hue 270.
        return 360f - (y * 360f / height);
    }

    @ColorInt
    public int getSelectedColor() {
        // Before any touch this is black, since mSat and mVal start at 0.
        return Color.HSVToColor(new float[]{mHue, mSat, mVal});
    }

    /**
     * Called from onTouchEvent with the current color whenever update is true.
     */
    public interface OnColorChangeListener {
        void onColorChange(@ColorInt int color);
    }
}
