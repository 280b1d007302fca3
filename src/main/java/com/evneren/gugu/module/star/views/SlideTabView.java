/*
 * Draws a horizontal, pill-shaped tab strip for a ViewPager, with one centered white TextView per
 * adapter page and a sliding indicator drawable painted behind the tabs. bindViewPager builds the
 * tabs and registers a page-change listener. That listener and setCurrentSelected write
 * mCurrentSelected and indicationOffset, and dispatchDraw reads them to place an indicator one
 * tab-width wide. Tab width is the strip width divided by the child count, so the indicator
 * assumes each tab takes an equal share. Tapping a tab moves the pager, which in turn moves the
 * indicator.
 */
package com.evneren.gugu.module.star.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class SlideTabView extends LinearLayout {
    /**
     * Index of the page the indicator follows; during a drag it is the page at the left edge of
     * the scroll.
     */
    private int mCurrentSelected = 0;
    /**
     * Left edge of the indicator, in pixels from the strip's left edge.
     */
    private int indicationOffset = 0;
    private Drawable indicatorDrawable;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        GradientDrawable drawable = new GradientDrawable();
        // Half-transparent black background (alpha 127 of 255); the large corner radius rounds the
        // ends of the strip.
        drawable.setColor(Color.argb(127, 0, 0, 0));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp2px(100));
        ViewCompat.setBackground(this, drawable);

        setGravity(Gravity.CENTER_VERTICAL);
        // Default indicator; setIndicatorDrawable replaces it, and dispatchDraw reads it on every
        // draw, so a change shows on the next invalidate.
        indicatorDrawable = ContextCompat.getDrawable(context, R.drawable.colorfour_select_bg);
    }

    public void setIndicatorDrawable(@NonNull Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
    }

    public void setIndicatorDrawable(@DrawableRes int resId) {
        this.indicatorDrawable = ContextCompat.getDrawable(getContext(), resId);
    }

    @Override
    public void setOrientation(int orientation) {
        // Anything but horizontal is rejected because the indicator math splits getWidth() among
        // the children.
        if (orientation != HORIZONTAL) {
            throw new IllegalArgumentException("this layout only support horizontal");
        }
        super.setOrientation(orientation);
    }

    public void bindViewPager(@NonNull final ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Guarantees at least one tab, so the width divisions by getChildCount() below never
        // divide by zero.
        if (adapter == null || adapter.getCount() <= 0) {
            throw new IllegalStateException("ViewPager 必须设定 Adapter");
        }
        final int count = adapter.getCount();

        removeAllViews();
        for (int i = 0; i < count; i++) {
            CharSequence pageTitle = adapter.getPageTitle(i);
            // A null or empty title falls back to "Page-" plus the index, e.g. "Page-2".
            createTabItem(viewPager, i, TextUtils.isEmpty(pageTitle)? "Page-" + i : pageTitle.toString());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentSelected = position;
                // Example: width 300 with 3 tabs gives item_w 100; position 1 with offset 0.5
                // gives (1 + 0.5) * 100 = 150, halfway between tabs 1 and 2. An offset of 0 is
                // skipped here and left to the idle snap below.
                if (positionOffset != 0) {
                    int itemCount = getChildCount();
                    int item_w = getWidth() / itemCount;
                    indicationOffset = (int) ((mCurrentSelected + positionOffset) * item_w);
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, the indicator snaps to the whole tab of mCurrentSelected,
                // dropping any fractional offset.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int itemCount = getChildCount();
                    int item_w = getWidth() / itemCount;
                    indicationOffset = mCurrentSelected * item_w;
                    invalidate();
                }
            }
        });

        // If the strip is not measured yet, getWidth() is 0 and the offset stays 0 until
        // onSizeChanged recomputes it.
        setCurrentSelected(viewPager.getCurrentItem());
    }

    private void createTabItem(final ViewPager viewPager, final int index, String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        // Each tab is at least 55dp wide, even for short titles.
        textView.setMinWidth(dp2px(55));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem is called only for a different page, and with smooth scrolling,
                // so onPageScrolled animates the indicator there.
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index, true);
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(textView, layoutParams);
    }

    private void setCurrentSelected(int currentSelected) {
        mCurrentSelected = currentSelected;
        // The integer division runs first: 301 / 3 = 100, and 100 * 2 gives an offset of 200.
        indicationOffset = getWidth() / getChildCount() * currentSelected;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A strip bound before it was laid out puts the indicator under the selected tab now.
        if (getChildCount() > 0) {
            indicationOffset = w / getChildCount() * mCurrentSelected;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int itemCount = getChildCount();
        if (itemCount > 0) {
            int item_w = getWidth() / itemCount;
            // The bounds span one tab width from the offset and the full height of the strip.
            indicatorDrawable.setBounds(indicationOffset, 0, item_w + indicationOffset, getHeight());
            indicatorDrawable.draw(canvas);
        }
        // Drawing the indicator before the children keeps the tab text on top of it.
        super.dispatchDraw(canvas);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels by display density, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
