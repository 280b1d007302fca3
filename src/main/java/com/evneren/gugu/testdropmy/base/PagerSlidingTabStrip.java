/*
 * Shows one TextView tab per page of a ViewPager in a horizontal row, with a thin underline across
 * the row and an indicator under the current tab. setViewPager installs a listener that stores
 * scroll position and offset for onDraw and the selected page for tab styling, then forwards each
 * callback to the optional delegate. notifyDataSetChanged rebuilds the tabs from the adapter, so
 * it must run again whenever the pages or titles change. The setters store a value, then either
 * restyle the tabs or redraw.
 */
package com.evneren.gugu.testdropmy.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs named after a pager's pages, with a line under the current one that follows the pager as
 * it scrolls. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. Tab i is child i, and both onDraw and updateTabStyles rely on
     * that.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * The page the indicator starts from and the fraction (0 to 1) of the way to the next page, as
     * reported by onPageScrolled; used only for drawing.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * The page whose tab is styled as selected. It changes only on onPageSelected or a rebuild,
     * never mid-scroll.
     */
    private int mSelectedPosition;
    private boolean mShouldExpand;
    /**
     * When true, the selected tab's text uses mLightTextColor; otherwise every tab uses
     * mTextColor.
     */
    private boolean mIndicatorTextColor;
    private int mTextSize;
    private int mTextColor = 0xFF666666;
    private int mLightTextColor = 0xFFFC6970;
    private int mIndicatorColor = 0xFFFC6970;
    private int mUnderlineColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mIndicatorPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the row reach the view's width, which weighted tabs need when
        // mShouldExpand is set. setWillNotDraw(false) is required because a ViewGroup skips onDraw
        // by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // Defaults scale with density: at a density of 2.0 the indicator is 6 px and the underline
        // 2 px. The 14sp text size is converted to pixels.
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Added alongside the pager's other listeners; callers that want callbacks through the
        // strip use setOnPageChangeListener.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // Redraws on each scroll step so the indicator follows the finger.
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedPosition = position;
                updateTabStyles();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs at once from the pager's current adapter.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // Tabs are cleared first, so with no pager or no adapter the strip is left empty.
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Final copy for the click listener. A tap calls setCurrentItem, and the pager's
            // callbacks then update styles and the indicator.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1, so they share the width equally. Otherwise
            // each tab is as wide as its text plus 12dp of padding on each side.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, lp);
        }
        // A rebuild gets no onPageSelected, so selection and indicator are resynced to the pager's
        // current page here.
        mSelectedPosition = mPager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Applied as pixels, so mTextSize must already be in pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            boolean selected = i == mSelectedPosition;
            tab.setTextColor(selected && mIndicatorTextColor ? mLightTextColor : mTextColor);
            tab.setSelected(selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row at the bottom; the indicator drawn after it covers
        // part of it.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        // With no tab at the current position, for example on an empty strip, no indicator is
        // drawn.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Mid-scroll, both edges are interpolated. With offset 0.25, the current tab at 0–100 and
        // the next at 100–180: left = 0.25×100 + 0.75×0 = 25 and right = 0.25×180 + 0.75×100 =
        // 120.
        if (mCurrentPositionOffset > 0f && next != null) {
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mPaint.setColor(mIndicatorColor);
        // Padding insets both ends, so a padding of 10 on 25–120 draws the line from 35 to 110.
        canvas.drawRect(left + mIndicatorPadding, height - mIndicatorHeight, right - mIndicatorPadding, height, mPaint);
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Rebuilds the tabs, because their layout params are chosen only when the tabs are
        // created.
        notifyDataSetChanged();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** The text colour of the current tab, used when setIndicatorTextColor(true). */
    public void setLightTextColorResource(int resId) {
        mLightTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Whether the current tab's text takes the light colour. */
    public void setIndicatorTextColor(boolean indicatorTextColor) {
        mIndicatorTextColor = indicatorTextColor;
        updateTabStyles();
    }

    /**
     * Indicator and underline colours and heights are read only in onDraw, so these setters just
     * invalidate.
     */
    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        mUnderlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** How far the line under the current tab stays in from the tab's sides, in pixels. */
    public void setIndicatorDividerPadding(int paddingPx) {
        mIndicatorPadding = paddingPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }
}
