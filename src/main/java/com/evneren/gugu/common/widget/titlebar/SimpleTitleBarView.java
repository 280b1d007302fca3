/*
 * A title bar that places a row of left actions, a centred title or custom content view, and a row
 * of right actions in one fixed-height strip, with an optional underline below it. The constructor
 * reads the styled attributes, builds both action containers through setupContainer, then adds the
 * left container, the title and the right container as children. onFinishInflate resolves the
 * content view from the inflated children by id. onMeasure forces an exact height and narrows the
 * centre so it stays symmetric between the side rows, and onLayout centres each piece vertically
 * above the underline.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义:
 * - Action 工具栏操作单元 - 例如左侧返回按钮, 右侧分享按钮等
 * - ActionContainer Action容器, 包装Action, 左侧区域和右侧区域都是一个ActionContainer对象 也就是说左侧区域可以放很多Action
 * - ContentView 介于左侧区域和右侧区域中间区域页面, 可以是TextView, 可以是Tab, 可以是其它任何你想要的View
 */
public class SimpleTitleBarView extends FrameLayout {
    /**
     * These values match the stv_titleGravity integer attribute; any value other than MIDDLE or
     * RIGHT is treated as left.
     */
    public static final int GRAVITY_LEFT = 0;
    public static final int GRAVITY_MIDDLE = 1;
    public static final int GRAVITY_RIGHT = 2;
    protected TextView mTitleTextView;
    protected AbsActionContainer mLeftContainer;
    protected AbsActionContainer mRightContainer;
    /**
     * When non-null, this view takes the title's place in measuring and layout, and the title is
     * no longer positioned.
     */
    @Nullable private View contentView;
    private int mContentViewId;
    /**
     * Height in pixels of the content strip, not counting padding or underline; it is also the
     * height of each action container and the top edge of the underline rectangle. It is 0 when
     * the attribute is absent.
     */
    protected int mContentSize;
    private int underLineSize;
    protected Paint mUnderLinePaint;
    private boolean showUnderLine;

    public SimpleTitleBarView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The theme attribute supplies default styling when the XML sets no style.
        this(context, attrs, R.attr.defaultTitleBarStyle);
    }

    public SimpleTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        mTitleTextView = new TextView(context);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mUnderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBarView, defStyle, 0);
        showUnderLine = array.getBoolean(R.styleable.SimpleTitleBarView_stv_showUnderLine, false);
        // Size and colour are read only when the underline is shown; otherwise underLineSize stays
        // 0 and adds nothing to the measured height.
        if(showUnderLine) {
            underLineSize = array.getDimensionPixelSize(R.styleable.SimpleTitleBarView_stv_underLineSize, 0);
            mUnderLinePaint.setStyle(Paint.Style.FILL);
            mUnderLinePaint.setColor(array.getColor(R.styleable.SimpleTitleBarView_stv_underLineColor, Color.BLACK));
        }
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        mContentSize = array.getDimensionPixelOffset(R.styleable.SimpleTitleBarView_stv_heightSize, 0);
        mContentViewId = array.getResourceId(R.styleable.SimpleTitleBarView_stv_content_view, 0);

        final String title = array.getString(R.styleable.SimpleTitleBarView_stv_title);
        // The fallback 12 is raw pixels, because the size is applied below with COMPLEX_UNIT_PX.
        final int titleTextSize = array.getDimensionPixelSize(R.styleable.SimpleTitleBarView_stv_titleTextSize, 12);
        final int titleTextColor = array.getColor(R.styleable.SimpleTitleBarView_stv_titleTextColor, Color.BLACK);
        final int titleGravity = array.getInt(R.styleable.SimpleTitleBarView_stv_titleGravity, GRAVITY_LEFT);
        mTitleTextView.setText(title);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitleTextView.setTextColor(titleTextColor);
        if (titleGravity == GRAVITY_MIDDLE) {
            mTitleTextView.setGravity(Gravity.CENTER);
        } else if (titleGravity == GRAVITY_RIGHT) {
            mTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // The TypedArray must not be read after recycle, so every attribute is fetched above.
        array.recycle();

        // Must run before the addView calls, which read both containers, and after mContentSize is
        // set, because the default containers read it for their height.
        setupContainer(context);
        // Children inflated from XML are added after these three, so a content view draws above
        // them.
        addView(mLeftContainer.getContainer());
        addView(mTitleTextView);
        addView(mRightContainer.getContainer());
        // FrameLayout skips onDraw unless this flag is cleared, so the underline is drawn only
        // when it is enabled.
        setWillNotDraw(!showUnderLine);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Takes an alpha in the 0–255 range and applies it to the background and to the underline
     * paint. mutate() keeps the change from reaching other views that share the same drawable
     * resource. Without a background, nothing changes, including the underline.
     */
    public void setBackgroundAlpha(int alpha) {
        Drawable drawable = getBackground();
        if(drawable != null) {
            drawable.mutate().setAlpha(alpha);
            mUnderLinePaint.setAlpha(alpha);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setTitle(@Nullable String title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(@StringRes int res) {
        setTitle(getResources().getString(res));
    }

    protected void setupContainer(Context context) {
        mLeftContainer = new DefaultActionContainer(context);
        mRightContainer = new DefaultActionContainer(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches this view and its descendants. An id of 0 means no content view.
        contentView = mContentViewId != 0 ? findViewById(mContentViewId) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: mContentSize 48, underline 2 and no padding give an exact height of 50,
        // whatever the parent offers.
        int measureHeight = showUnderLine ? mContentSize + underLineSize : mContentSize;
        int heightSpec = MeasureSpec.makeMeasureSpec(measureHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);

        // 测量中间标题TextView的大小
        final boolean hasLeft = mLeftContainer != null && mLeftContainer.getActionSize() > 0;
        final boolean hasRight = mRightContainer != null && mRightContainer.getActionSize() > 0;
        int tempWidth = 0;
        FrameLayout.LayoutParams addViewLp = (FrameLayout.LayoutParams) mTitleTextView.getLayoutParams();
        if(hasLeft) {
            FrameLayout.LayoutParams allViewLp = (LayoutParams) mLeftContainer.getContainer().getLayoutParams();
            tempWidth = mLeftContainer.getContainer().getMeasuredWidth() + getPaddingLeft() + allViewLp.leftMargin + addViewLp.leftMargin;
        }
        int margin = 0;
        if(hasRight) {
            FrameLayout.LayoutParams allViewLp = (LayoutParams) mRightContainer.getContainer().getLayoutParams();
            margin = mRightContainer.getContainer().getMeasuredWidth() + getPaddingRight() + allViewLp.rightMargin + addViewLp.rightMargin;
        }
        // The wider side is reserved on both sides so the centre stays centred. Example: width
        // 360, left 40+8 padding, right 60+8 padding, margins 0 gives max(48, 68) = 68 and a
        // centre of 360 − 136 = 224.
        tempWidth = Math.max(tempWidth, margin);
        int measureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - tempWidth * 2, MeasureSpec.EXACTLY);
        // measureChild also subtracts this view's own padding from the width spec before sizing
        // the title.
        measureChild(mTitleTextView, measureSpec, heightSpec);

        // A WRAP_CONTENT width keeps the size from super.onMeasure. MATCH_PARENT takes the title's
        // width, and a fixed width is capped by it: 300 against a 224 title gives 224.
        if (contentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (lp.width != LayoutParams.WRAP_CONTENT) {
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    measureChild(contentView, MeasureSpec.makeMeasureSpec(mTitleTextView.getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
                } else {
                    measureChild(contentView, MeasureSpec.makeMeasureSpec(Math.min(lp.width, mTitleTextView.getMeasuredWidth()), MeasureSpec.EXACTLY), heightSpec);
                }
            }
        }
    }

    /**
     * FrameLayout.onMeasure sends every child through here. Any ViewGroup child with no children,
     * including a content view, is skipped and keeps its previous measured size.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // 左侧或右侧container中, childView数量为0, 不测量
        if(child instanceof ViewGroup) {
            if (((ViewGroup) child).getChildCount() > 0) {
                super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
            }
        } else {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 将左侧区域, 内容区域, 和右侧区域摆正
        final boolean hasLeft = mLeftContainer != null && mLeftContainer.getActionSize() > 0;// 表示left下面是否有menu子项
        final boolean hasRight = mRightContainer != null && mRightContainer.getActionSize() > 0;// 表示right下面是否有menu子项
        int parentLeft = getPaddingLeft();
        // Bounds are made relative to this view because l, t, r and b are in parent coordinates.
        int parentRight = r - l - getPaddingRight();
        int parentTop = getPaddingTop();
        int parentBottom = b - t - getPaddingBottom();
        parentBottom -= showUnderLine ? underLineSize : 0; // 绘制区域是不包含under line的区域

        // 对齐垂直居中
        if(hasLeft && mLeftContainer.getContainer().getVisibility() != GONE) {
            int measuredWidth = mLeftContainer.getContainer().getMeasuredWidth();
            int measuredHeight = mLeftContainer.getContainer().getMeasuredHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLeftContainer.getContainer().getLayoutParams();
            int cl = parentLeft + lp.leftMargin;
            // Example: top 0, bottom 48 and height 40 give ct = 4. A top margin moves the
            // container down and a bottom margin moves it up.
            int ct = (parentBottom - parentTop - measuredHeight) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
            mLeftContainer.getContainer().layout(cl, ct, cl + measuredWidth, ct + measuredHeight);
        }

        // The title is laid out only when there is no content view.
        if (contentView == null && mTitleTextView.getVisibility() != GONE) {
            int measuredWidth = mTitleTextView.getMeasuredWidth();
            int measuredHeight = mTitleTextView.getMeasuredHeight();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTitleTextView.getLayoutParams();

            // The title is centred across the whole padded width, not between the rows. onMeasure
            // reserved equal space on both sides, so with width 360 and a 224 title, cl = 68.
            int cl = (parentRight - parentLeft - measuredWidth) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
            int ct = (parentBottom - parentTop - measuredHeight) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
            mTitleTextView.layout(cl, ct, cl + measuredWidth, ct + measuredHeight);
        } else if (contentView != null && contentView.getVisibility() != GONE) {
            int measuredWidth = contentView.getMeasuredWidth();
            int measuredHeight = contentView.getMeasuredHeight();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();

            int cl = (parentRight - parentLeft - measuredWidth) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
            int ct = (parentBottom - parentTop - measuredHeight) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
            contentView.layout(cl, ct, cl + measuredWidth, ct + measuredHeight);
        }

        if(hasRight) {
            int measuredWidth = mRightContainer.getContainer().getMeasuredWidth();
            int measuredHeight = mRightContainer.getContainer().getMeasuredHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRightContainer.getContainer().getLayoutParams();
            // The right row is aligned against the right padding edge, minus its right margin.
            int cl = parentRight - measuredWidth - lp.rightMargin;
            int ct = (parentBottom - parentTop - measuredHeight) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
            mRightContainer.getContainer().layout(cl, ct, cl + measuredWidth, ct + measuredHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(showUnderLine) {
            // Fills the full width from y = mContentSize down to the measured bottom, using the
            // colour and alpha set on the paint.
            canvas.drawRect(0, mContentSize, getMeasuredWidth(), getMeasuredHeight(), mUnderLinePaint);
        }
    }

    /**
     * The containers call providerActionView on add, remove and lookup. Removal and hasAction find
     * the view only if every call returns the same instance.
     */
    public static abstract class Action {
        @NonNull abstract View providerActionView();
    }

    /**
     * Keeps actionList in step with the children of its ViewGroup. The ViewGroup is created once,
     * in the constructor, by providerContainer.
     */
    public static abstract class AbsActionContainer {
        private final List<Action> actionList = new ArrayList<>();
        private final ViewGroup container;

        AbsActionContainer(@NonNull Context context) {
            container = providerContainer(context);
        }

        @NonNull abstract ViewGroup providerContainer(@NonNull Context context);
        abstract void fillChild(ViewGroup container, View view);

        int getActionSize() {
            return actionList.size();
        }

        /**
         * Actions are appended in argument order. fillChild decides where each view goes in the
         * container.
         */
        void addActions(@NonNull Action... actions) {
            for (Action action : actions) {
                actionList.add(action);
                fillChild(container, action.providerActionView());
            }
        }

        /**
         * Does nothing unless both the list and the container hold it. List.remove drops the first
         * equal entry.
         */
        void removeAction(@NonNull Action action) {
            if(hasAction(action)) {
                actionList.remove(action);
                container.removeView(action.providerActionView());
            }
        }

        boolean hasAction(@NonNull Action action) {
            return actionList.contains(action) && container.indexOfChild(action.providerActionView()) != -1;
        }

        @NonNull
        List<Action> getActionList() {
            // Returns the backing list itself, so changes made through it are not mirrored in the
            // container.
            return actionList;
        }


        ViewGroup getContainer() {
            return container;
        }
    }

    /**
     * An inner, non-static class, so it can read the outer mContentSize when creating its row.
     */
    protected class DefaultActionContainer extends AbsActionContainer {
        DefaultActionContainer(@NonNull Context context) {
            super(context);
        }

        @NonNull @Override ViewGroup providerContainer(@NonNull Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each row is as tall as the content strip and as wide as its actions.
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, mContentSize));
            return linearLayout;
        }

        @Override void fillChild(ViewGroup container, View view) {
            container.addView(view);
        }
    }

    /**
     * The result is truncated: 1dp at density 2.75 gives 2 px.
     */
    protected int dp2Px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
