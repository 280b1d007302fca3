/*
 * Draws a horizontal progress bar between a minimum and a maximum. Above the bar sits a movable
 * indicator holding the current value and an avatar, and the two bound values are centred under
 * the bar's ends. The bar and the three value views are children created in code. onMeasure stacks
 * them vertically and narrows the bar by the wider end label; onLayout centres the bar, places the
 * indicator at the bar's getOffset and hangs the labels under its ends. setRange must be called
 * before setRangeValue, because the bar rejects a value outside its current bounds.
 */
package com.evneren.gugu.modules.prestige.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;

public class PrestigeRangeView extends FrameLayout {
    private static final String TAG = "PrestigeRangeView";

    private RangeValueView mIndicatorView;
    private RangeBarView mRangeBarView;
    private RangeValueView mMinLeftView;
    private RangeValueView mMaxRightView;
    private SimpleDraweeView mAvatarImage;

    private int mRangeStart;
    private int mRangeEnd;
    private int mRangeValue;

    public PrestigeRangeView(Context context) {
        this(context, null);
    }

    public PrestigeRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrestigeRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrestigeRangeView);
        // Attributes at index 0, 1 and 2 are read as start, end and value, each 0 when absent; the
        // 0/0/0 default passes the bar's range check.
        mRangeStart = typedArray.getInteger(0, 0);
        mRangeEnd = typedArray.getInteger(1, 0);
        mRangeValue  = typedArray.getInteger(2, 0);
        typedArray.recycle();

        initComponentViews(context);
    }



    private void initComponentViews(Context context) {
        mIndicatorView = new RangeValueView(context);
        // The avatar is added after the value text, so it sits below the text inside the vertical
        // indicator.
        mIndicatorView.addView(createAvatarView(context));


        mRangeBarView = new RangeBarView(context);
        // The range goes in before the value, so the bar's bounds check uses these bounds rather
        // than its zero defaults.
        mRangeBarView.setRange(mRangeStart, mRangeEnd);
        mRangeBarView.setCurrentValue(mRangeValue);

        mMinLeftView = new RangeValueView(context);
        mMaxRightView = new RangeValueView(context);

        addView(mIndicatorView);
        addView(mRangeBarView);
        addView(mMinLeftView);
        addView(mMaxRightView);
    }

    private View createAvatarView(Context context) {
        FrameLayout fl = new FrameLayout(context);
        fl.setBackgroundResource(R.drawable.pic_circle);
        LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.setLayoutParams(fllp);

        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(dp2px(26), dp2px(26));
        imageLp.gravity = Gravity.CENTER_HORIZONTAL;
        imageLp.topMargin = dp2px(5);

        // In the layout editor a plain ImageView shows the placeholder drawable and mAvatarImage
        // stays null, which is why setImageUri checks for null.
        if (isInEditMode()) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imageLp);
            imageView.setImageResource(R.drawable.yhzy_tx);
            fl.addView(imageView);
        } else {
            mAvatarImage = new SimpleDraweeView(context);
            mAvatarImage.setLayoutParams(imageLp);

            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            mAvatarImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            mAvatarImage.getHierarchy().setRoundingParams(roundingParams);
            mAvatarImage.getHierarchy().setPlaceholderImage(R.drawable.yhzy_tx);
            fl.addView(mAvatarImage);
        }
        return fl;
    }

    public void addStartExtendView(View view){
        if(mMinLeftView != null){
            // resetView drops every child after the value text, so a new extension view replaces
            // the old one; requestLayout then remeasures with the new size.
            mMinLeftView.resetView();
            mMinLeftView.addView(view);
            requestLayout();
        }
    }

    public void addEndExtendView(View view){
        if(mMaxRightView != null){
            mMaxRightView.resetView();
            mMaxRightView.addView(view);
            requestLayout();
        }
    }

    public void setRange(int from, int to) {
        // Equal bounds are accepted, and the bar then reports a percent of 0.
        if (from > to) throw new IllegalArgumentException("from must less then to");
        mMinLeftView.setText(String.valueOf(from));
        mMaxRightView.setText(String.valueOf(to));
        mRangeBarView.setRange(from, to);
    }

    /**
     * The indicator text changes first; the bar then throws IllegalStateException if value lies
     * outside the last range set.
     */
    public void setRangeValue(int value) {
        mIndicatorView.setText(String.valueOf(value));
        mRangeBarView.setCurrentValue(value);
    }

    public void setImageUri(Uri uri) {
        if (mAvatarImage != null) {
            mAvatarImage.setImageURI(uri);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures all four children and this view's width first; the bar is then
        // measured again below with its real width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is the vertical padding plus the indicator, the 14dp bar and the taller of the
        // two labels. The bar's width is the measured width minus the wider label, e.g. 300 −
        // max(40, 50) = 250, which leaves room for the labels centred on the bar's ends.
        int height = getPaddingTop() + getPaddingBottom();
        // 测量移动view高度
        height += mIndicatorView.getMeasuredHeight();

        // 测量中部range view宽度和高度
        mRangeBarView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - Math.max(mMinLeftView.getMeasuredWidth(), mMaxRightView.getMeasuredWidth()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dp2px(14), MeasureSpec.EXACTLY));
        height += mRangeBarView.getMeasuredHeight();

        // 测量最低下view的高度
        height += Math.max(mMinLeftView.getMeasuredHeight(), mMaxRightView.getMeasuredHeight());

        // Only the height is replaced; the width stays what FrameLayout measured.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 先布局range bar view
        int width = r - l;
        // Centres the bar: with width 300 and bar 250, barLeft = paddingLeft + 25.
        int barLeft = getPaddingLeft() + (width - mRangeBarView.getMeasuredWidth()) / 2;
        int barTop = getPaddingTop() + mIndicatorView.getMeasuredHeight();
        // Laying out the bar first matters, because a size change here runs its onSizeChanged,
        // which sets the offsets getOffset relies on just below.
        mRangeBarView.layout(barLeft, barTop,
                barLeft + mRangeBarView.getMeasuredWidth(),
                barTop + mRangeBarView.getMeasuredHeight());

        // 然后布局移动的指示view
        int indicatorLeft = barLeft + mRangeBarView.getOffset() - mIndicatorView.getMeasuredWidth() / 2;
        // The indicator is centred horizontally on the bar's getOffset point and sits in the band
        // above the bar.
        mIndicatorView.layout(indicatorLeft, getPaddingTop(),
                indicatorLeft + mIndicatorView.getMeasuredWidth(),
                getPaddingTop() + mIndicatorView.getMeasuredHeight());

        // 布局最小/最大值view
        int valueTop = getPaddingTop() + mRangeBarView.getMeasuredHeight() + mIndicatorView.getMeasuredHeight();
        // Each label's centre lines up with an end of the bar, so half of each label extends
        // beyond it.
        mMinLeftView.layout(barLeft - mMinLeftView.getMeasuredWidth() / 2, valueTop,
                barLeft + mMinLeftView.getMeasuredWidth() / 2,
                valueTop + mMinLeftView.getMeasuredHeight());
        mMaxRightView.layout(barLeft + mRangeBarView.getMeasuredWidth() - mMaxRightView.getMeasuredWidth() / 2,
                valueTop,
                barLeft + mRangeBarView.getMeasuredWidth() + mMaxRightView.getMeasuredWidth() / 2,
                valueTop + mMaxRightView.getMeasuredHeight());
    }

    // 带有图标文本值view
    private class RangeValueView extends LinearLayout{

        private TextView mValueTextView;

        /**
         * A vertical LinearLayout whose first child is always the value text with the icon_22
         * drawable on its left; views added later stack below it.
         */
        public RangeValueView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(0, dp2px(3), 0, dp2px(3));

            initTextView();
        }

        private void initTextView() {
            mValueTextView = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mValueTextView.setLayoutParams(lp);

            mValueTextView.setGravity(Gravity.CENTER_VERTICAL);
            mValueTextView.setTextSize(12);
            mValueTextView.setTextColor(Color.parseColor("#212223"));
            mValueTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_22, 0, 0, 0);
            mValueTextView.setCompoundDrawablePadding(dp2px(5));
            addView(mValueTextView);
        }

        void setText(String text){
            mValueTextView.setText(text);
        }

        void resetView(){
            // Keeps only child 0, the value text, and removes the rest; with a single child it
            // does nothing.
            int childrenCount = getChildCount();
            if (childrenCount > 1 ) removeViews(1, childrenCount -1);
        }
    }

    // 范围进度view
    private class RangeBarView extends View {

        private int mRangeColor;
        private int mBaseColor;
        private int mIndicatorColor;

        private int mMin;
        private int mMax;
        /**
         * Fractions of the width, set in onSizeChanged to h/w and 1 − h/w; below and above them
         * the indicator is pinned so its circle of radius h/2 stays inside the bar.
         */
        private float mStartOffset;
        private float mEndOffset;
        private int mRangeValue;

        private int mBaseSize;
        private int mInnerSize;

        private Paint mPaint;
        private Paint mIndicatorPaint;


        public RangeBarView(Context context) {
            super(context);

            // 默认颜色
            mBaseColor = Color.parseColor("#DADBDC");
            mRangeColor = Color.parseColor("#45B5FC");
            mIndicatorColor = Color.parseColor("#FFFFFF");

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);

            mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mIndicatorPaint.setStyle(Paint.Style.FILL);
            mIndicatorPaint.setColor(mIndicatorColor);
        }

        void setRange(int from, int to) {
            this.mMin = from;
            this.mMax = to;
            invalidate();
        }

        void setCurrentValue(int val) {
            // Checked against the current bounds, so setRange must come first.
            if (val > mMax || val < mMin) {
                throw new IllegalStateException("current val:"+val+"; not in["+mMin+", "+mMax+"]");
            }

            mRangeValue = val;
            invalidate();
        }


        float getPercent() {
            // Equal bounds would divide by zero, so the value then maps to 0.
            if (mMax == mMin) return 0;
            return (float) (mRangeValue - mMin) / (mMax - mMin);
        }

        // 计算当前值范围内偏移
        int getOffset() {
            // Mirrors the three cases in onDraw: with width 420 and height 42, mStartOffset is
            // 0.1. A percent of 0.05 pins the centre to 21 (h/2), 0.5 gives 210, and 0.95 pins it
            // to 399 (w − h/2).
            return getPercent() <= mStartOffset ?  getMeasuredHeight() / 2
                    : (getPercent() >= mEndOffset ?  (getMeasuredWidth() - getMeasuredHeight()/2) : (int) (getPercent() * getMeasuredWidth()));
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the spec size as the width whatever the mode, and the height through
            // getDefaultSize; the parent's second measure passes EXACTLY for both.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            Log.d(TAG, "RangeBarView.onMeasure: widthSize="+widthSize);
            setMeasuredDimension(widthSize, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // 按14dp高度计算：进度条粗6.5dp，中间球体直径为9dp
            mBaseSize = (int) (h * (6.5 / 14));
            mInnerSize = (int) (h * (9.0 / 14));
            mStartOffset = (float) h / w;
            mEndOffset = 1 - mStartOffset;

            mPaint.setStrokeWidth(mBaseSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 绘制底色
            mPaint.setColor(mBaseColor);
            // Round caps extend half the stroke past each end, so the line is inset by mBaseSize /
            // 2 to keep the caps inside the view.
            canvas.drawLine(mBaseSize / 2, getMeasuredHeight() / 2,
                            getMeasuredWidth() - mBaseSize / 2, getMeasuredHeight() / 2,
                            mPaint);

            if (inRange()) {
                mPaint.setColor(mRangeColor);
                // Below mStartOffset only the pinned indicator is drawn, covering the short filled
                // part; the other branches fill up to the indicator centre and draw the indicator
                // there.
                if (getPercent() <= mStartOffset) {
                    drawIndicator(canvas, getMeasuredHeight() / 2);
                } else if (getPercent() >= mEndOffset) {
                    canvas.drawLine(mBaseSize /2, getMeasuredHeight() / 2,
                                    getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight() / 2,
                                    mPaint);
                    drawIndicator(canvas, getMeasuredWidth() - getMeasuredHeight() / 2);
                } else {
                    int offset = (int) (getPercent() * getMeasuredWidth());
                    canvas.drawLine(mBaseSize /2, getMeasuredHeight() / 2,
                                    offset, getMeasuredHeight() / 2,
                                    mPaint);
                    drawIndicator(canvas, offset);
                }
            }
        }

        private boolean inRange() {
            return mRangeValue >= mMin && mRangeValue <= mMax;
        }

        private void drawIndicator(Canvas canvas, int x) {
            // An outer circle in the range colour with radius h/2, then a white inner circle of
            // radius mInnerSize/2, together form a ring.
            mIndicatorPaint.setColor(mRangeColor);
            canvas.drawCircle(x, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2,
                    mIndicatorPaint);
            mIndicatorPaint.setColor(mIndicatorColor);
            canvas.drawCircle(x,
                    getMeasuredHeight() / 2,
                    mInnerSize / 2,
                    mIndicatorPaint);
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates the fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }
}
