/*
 * Draws a horizontal ruler with a center selector line and lets the user drag or fling it to pick
 * a value between mDefaultMinValue and mMaxValue. Drag distance builds up in pixels in mMove.
 * changeMoveAndValue turns each full tick spacing into a one-step change of mValue and keeps the
 * remainder, and countMoveEnd rounds what is left when the finger lifts or a fling ends. A fling
 * runs in a Scroller, and computeScroll feeds its position back through the same mMove path.
 * onDraw reads barRectF, which is only built in onLayout, so the view must be laid out before it
 * is drawn.
 */
package com.evneren.gugu.modules.comment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * 刻度尺形式的滑动选值控件
 **/

public class TribeCommentScaleBar extends View {
    private static final int SELECT_TEXT_BAR_MARGIN = 10; // 当前选中的数字与矩形条上边的距离
    private static final int SELECT_TEXT_SIZE = 20; // 选中数字的字体大小
    private static final int TEXT_SIZE = 11; // 刻度尺上显示的文字的字体大小
    private static final int ITEM_MIN_HEIGHT = 10; // 普通小刻度的高度
    private static final int ITEM_MAX_HEIGHT = 20; // 普通大刻度的高度
    private static final int ITEM_SELECT_HEIGHT = 25; // 矩形条的高度
    private static final int ITEM_HEIGHT_DIVIDER = 10; //刻度线的间距是 n dp

    public static final int MOD_TYPE = 5; // 能够被什么数字整除才会有一个大点的刻度


    /**
     * mValue only moves in whole steps during touch handling, so it stays a whole number if
     * initViewParam gets whole numbers; the % checks in drawing depend on that.
     */
    private float mValue = 80; // 当前值, 默认为80
    private int mWidth; // 滑动条长度
    private int mHeight; // 滑动条高度
    private float mMaxValue = 100;
    private float mDefaultMinValue = 0; // 默认值是0
    private int mLastX; // 上一次手指按下/滑动的x坐标
    /**
     * Positive when the finger has moved left, which raises the value. Drawing subtracts it from
     * every tick's x, so the ticks follow the finger between steps.
     */
    private int mMove; // 尚未换算成刻度的滑动距离
    private int mModType = MOD_TYPE; // 能够被什么数字整除才会有一个大刻度
    /**
     * Fling threshold in pixels per second from ViewConfiguration; a release slower than this
     * stops without inertia.
     */
    private int mMinVelocity;
    private int mLineDivider = ITEM_HEIGHT_DIVIDER; // 线与线之间的间距是 n DP
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;

    private RectF barRectF; // 底部矩形条的区域

    private Paint mLinePaint = new Paint(); // 画笔
    private Paint mSelectPaint = new Paint(); // 画当前选中的点的画笔

    private OnValueChangeListener mListener; // 值变化监听

    //颜色
    private int mSelectWidth = 6; //选中指针的宽度
    private int mNormalLineWidth = 2; //小刻度线的宽度
    private String mSelectColor = "#FC6970"; // 默认被选中的线的颜色
    private String mNormalLineColor = "#cccccc"; // 默认线的颜色
    /**
     * Tick color used while a finger is down; on up or cancel the ticks return to
     * mNormalLineColor.
     */
    private String normalSelectColor = "#999999"; // 按下时刻度线的颜色


    public TribeCommentScaleBar(Context context) {
        this(context, null);
    }

    public TribeCommentScaleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TribeCommentScaleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化画笔以及其他数据
     */
    protected void init(Context context) {
        mScroller = new Scroller(context); // 用于手指松开后的惯性滑动
        mLinePaint.setColor(Color.parseColor(mNormalLineColor));
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * 初始化所有的数据 总的 max min value
     */
    public void initViewParam(float defaultValue, float maxValue, float defaultMinValue) {
        // defaultValue is stored as given. The drag state is reset and the listener is notified at
        // once, so it sees the starting value before any touch.
        mValue = defaultValue;
        mMaxValue = maxValue;
        mDefaultMinValue = defaultMinValue;
        invalidate(); // 初始化之后重绘 view --> onDraw
        mLastX = 0;
        mMove = 0;
        notifyValueChange(); // mValue 变化之后通知监听器
    }

    /**
     * 设置滑动条值变化的回调
     */
    public void setValueChangeListener(OnValueChangeListener l) {
        mListener = l;
    }

    /**
     * 获取当前值
     */
    public float getValue() {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        // The bar spans the full width and the bottom ITEM_SELECT_HEIGHT dp of the view. Ticks are
        // centered vertically in it, and the selected number is drawn above it, so the view needs
        // height above the bar to show that number.
        barRectF = new RectF(); // 计算矩形条的区域
        barRectF.left = 0;
        barRectF.top = mHeight - getPx(ITEM_SELECT_HEIGHT);
        barRectF.right = mWidth;
        barRectF.bottom = mHeight;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 先绘制刻度线和数字, 再绘制中间的选中线和当前值
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setStrokeWidth(mNormalLineWidth);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getPx(TEXT_SIZE));
        textPaint.setColor(Color.parseColor(mNormalLineColor));
        int edge = (int) barRectF.width(); //视图的长度
        /**
         * 通过画笔绘制拖动的刻度线
         */
        for (int i = 0, j = 0; j <= edge * 4; i++, j += 2 * getPx(mLineDivider)) {
            // For example, width 1000, mMove 12 and spacing 30 give x 488 for i=0 and 518 for i=1.
            float x1 = edge / 2 - mMove + i * getPx(mLineDivider);
            /**
             * 右半边线条
             */
            if (x1 + getPaddingRight() < edge && mValue + i <= mMaxValue &&
                    x1 != barRectF.centerX() && mMaxValue + i > mDefaultMinValue) {
                // Every mModType-th value gets a tall tick, and multiples of 10 strictly inside
                // the range get their number instead. With mValue 80: 81 gets a short tick, 85 a
                // tall tick and 90 the text "90". 100 at the maximum gets a tall tick because the
                // ends carry no label.
                if ((mValue + i) % mModType == 0) {
                    if (((mValue + i) % 10) == 0 && mValue + i < mMaxValue && mValue + i > mDefaultMinValue) { // 数值在10的倍数上显示文字
                        String showStep = String.valueOf((int) (mValue + i));
                        // The text is centered on x1 horizontally and on the bar vertically by
                        // subtracting half of (descent + ascent) from the bar's center y.
                        canvas.drawText(showStep, x1 - textPaint.measureText(showStep) / 2,
                                barRectF.centerY() - (textPaint.descent() +
                                        textPaint.ascent()) / 2, textPaint);
                    } else {
                        canvas.drawLine(x1, getLineTop(ITEM_MAX_HEIGHT), x1, getLineBottom(ITEM_MAX_HEIGHT),
                                mLinePaint);
                    }
                } else {
                    canvas.drawLine(x1, getLineTop(ITEM_MIN_HEIGHT), x1, getLineBottom(ITEM_MIN_HEIGHT),
                            mLinePaint);
                }
            }
            /**
             * 左半边线条
             */
            x1 = edge / 2 - mMove - i * getPx(mLineDivider);
            // Mirror of the right half for mValue-i, clipped at the left padding and at
            // mDefaultMinValue.
            if (x1 > getPaddingLeft() && mValue - i >= mDefaultMinValue
                    && x1 != barRectF.centerX() && mValue - i < mMaxValue) {
                if ((mValue - i) % mModType == 0) {
                    if (((mValue - i) % 10) == 0 && (mValue - i) > mDefaultMinValue && (mValue - i) < mMaxValue) { // 数值在10的倍数上显示文字
                        String showStep = String.valueOf((int) (mValue - i));
                        canvas.drawText(showStep, x1 - textPaint.measureText(showStep) / 2
                                , barRectF.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
                                textPaint);
                    } else {
                        canvas.drawLine(x1, getLineTop(ITEM_MAX_HEIGHT), x1, getLineBottom(ITEM_MAX_HEIGHT),
                                mLinePaint);
                    }
                } else {
                    canvas.drawLine(x1, getLineTop(ITEM_MIN_HEIGHT), x1, getLineBottom(ITEM_MIN_HEIGHT),
                            mLinePaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        mSelectPaint.setStrokeWidth(mSelectWidth);

        mSelectPaint.setColor(Color.parseColor(mSelectColor));
        // The selector sits at the bar's horizontal center, the x that the tick loop skips, and
        // spans the full bar height.
        float left = barRectF.width() / 2;

        canvas.drawLine(left,
                barRectF.top,
                left,
                barRectF.bottom,
                mSelectPaint);
        canvas.restore();

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor(mSelectColor));
        textPaint.setTextSize(getPx(SELECT_TEXT_SIZE));
        // The current value is truncated to int and drawn centered above the bar, with its
        // baseline SELECT_TEXT_BAR_MARGIN dp above the bar top.
        String text = String.valueOf((int) mValue);
        canvas.drawText(text, left - textPaint.measureText(text) / 2,
                barRectF.top - getPx(SELECT_TEXT_BAR_MARGIN), textPaint);
    }

    /**
     * 设置滑动条触摸处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        // The tracker is obtained on first touch and then fed every event, so a velocity can be
        // computed on release.
        if (mVelocityTracker == null) { // 速度追踪
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event); // listen event
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                mLinePaint.setColor(Color.parseColor(normalSelectColor));
                // Stopping the fling lets the finger take over. Setting mMove to 0 drops any
                // partial step left over from the fling.
                mScroller.forceFinished(true); // 停止滚动
                mLastX = x; // 上一次手指按下/滑动的x坐标
                mMove = 0;
                break;

            case MotionEvent.ACTION_MOVE: // 手指移动
                mLinePaint.setColor(Color.parseColor(normalSelectColor));
                mMove += (mLastX - x);   // 移动值为 a - b, 应向左移动  b - a 向右移动
                if (mValue < mDefaultMinValue || mValue > mMaxValue) {
                    return true; // 超出范围时不更新 mLastX
                }
                changeMoveAndValue(); // 根据滑动距离计算 value 的变化步数
                break;

            case MotionEvent.ACTION_UP: // 手指抬起
            case MotionEvent.ACTION_CANCEL: // 事件取消
                // The leftover offset is rounded before the fling starts. countMoveEnd sets mLastX
                // to 0, and the fling also starts at x 0, so computeScroll measures from the same
                // origin.
                countMoveEnd(); // 确定停留值, 再按抬起时的速度开始惯性滑动
                countVelocityTracker(event);
                mLinePaint.setColor(Color.parseColor(mNormalLineColor));
                return false;
        }
        // Every action except UP, CANCEL and an out-of-range MOVE reaches here, so mLastX holds
        // the last processed finger x.
        mLastX = x;
        return true;
    }

    /**
     * 计算VelocityTracker的速度
     * 速度足够大时通过 mScroller.fling 模拟手指快速滑动产生的效果
     */
    private void countVelocityTracker(MotionEvent event) {
        // A unit of 1000 gives pixels per second, the same unit as mMinVelocity. A leftward swipe
        // has negative velocity, so getCurrX falls, and mMove += mLastX - currX raises the value,
        // the same direction as a drag.
        mVelocityTracker.computeCurrentVelocity(1000);//初始化速度的单位
        float xVelocity = mVelocityTracker.getXVelocity();//当前的速度
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 根据滑动距离更新当前值
     */
    private void changeMoveAndValue() {
        // Whole steps in mMove, truncated toward zero. With a 30 px spacing, mMove 70 gives 2
        // steps, adds 2 to mValue and leaves 10 px. mMove -20 gives 0 steps and only a redraw.
        int tValue = (int) (mMove / getPx(mLineDivider));
        if (Math.abs(tValue) > 0) { // 移动数值大于一个step
            mValue += tValue;
            mMove -= tValue * getPx(mLineDivider);
            // Going past either end clamps to that end, drops the leftover offset and stops any
            // fling, so further movement cannot push the value past the limit.
            if (mValue < mDefaultMinValue || mValue > mMaxValue) {
                mValue = (mValue <= mDefaultMinValue) ? mDefaultMinValue : mMaxValue; // 重新让计算后值等于 最大或者最小
                mMove = 0;
                mScroller.forceFinished(true);
                notifyValueChange();
                return;
            }
            notifyValueChange();
        }
        postInvalidate();  // 移动后重绘view  invalidate 在ui线程调用 ，postInvalidate 多在异步线程调用
    }

    /**
     * 计算滑动停留最终值
     */
    private void countMoveEnd() {
        // mMove / px is a float division, and Math.round rounds halves upward. At 30 px spacing,
        // 45 px is 1.5 steps and becomes 2, while -45 becomes -1.
        int roundValue = Math.round(mMove / getPx(mLineDivider)); // 四舍五入取整
        mValue = mValue + roundValue;
        mValue = (mValue <= 0) ? 0 : mValue;
        mValue = (mValue > mMaxValue) ? mMaxValue : mValue;
        // At or past either end the value is pinned to that end.
        if (mValue <= mDefaultMinValue || mValue >= mMaxValue) {
            mValue = mValue <= mDefaultMinValue ? mDefaultMinValue : mMaxValue;
        }
        // Clearing mLastX and mMove gives the next drag or fling a clean origin. The listener is
        // notified even when the value is unchanged.
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
        postInvalidate();
    }

    /**
     * 通知监听器改变
     */
    private void notifyValueChange() {
        // Nothing in this class reassigns mModType from MOD_TYPE, so here the check passes
        // whenever a listener is set.
        if (mListener != null && mModType == MOD_TYPE) { // 设置监听器 并且 模数选中是默认的5的时候调用
            mListener.onValueChange(mValue);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs during drawing while the Scroller is active. changeMoveAndValue posts an
        // invalidate, which brings the next call. The range check is strict, so once mValue
        // reaches either end the fling no longer moves it.
        if (mScroller.computeScrollOffset()) { // 惯性滑动仍在进行
            if (mValue > mDefaultMinValue && mValue < mMaxValue) {
                // When the fling reaches its final x, countMoveEnd rounds the leftover offset to
                // settle the value.
                if (mScroller.getCurrX() == mScroller.getFinalX()) { // 当前的X值等于最终的值--> 获取停留在的值
                    countMoveEnd();
                } else {
                    int xPosition = mScroller.getCurrX();
                    mMove += (mLastX - xPosition);
                    changeMoveAndValue();
                    mLastX = xPosition;
                }
            }
        }
    }

    /**
     * 滑动监听接口类
     */
    public interface OnValueChangeListener {
        /**
         * 滑动时的监听事件
         */
        void onValueChange(float value);
    }

    /**
     * dp 转 px
     */
    private float getPx(float dpVal) {
        return ScreenUtil.dpToPx(dpVal);
    }

    /**
     * 获取 top top就是位置的上面 而不是左边
     * barRectF.top + (barRectF.height() - px）/ 2
     */
    private float getLineTop(int scaleHeight) {
        // Centers a tick of scaleHeight dp vertically in the bar: in a 25 dp bar, a 10 dp tick
        // starts 7.5 dp below the bar top.
        return barRectF.top + (barRectF.height() - getPx(scaleHeight)) / 2;
    }

    /**
     * @return 获取bottom
     */
    private float getLineBottom(int scaleHeight) {
        return getLineTop(scaleHeight) + getPx(scaleHeight);
    }
}
