/*
 * Horizontal tab strip for a ViewPager: it adds one centred label per adapter page, paints a
 * rounded translucent-black background, and draws an indicator drawable behind the labels. The
 * pager's scroll callbacks update the shared fields mCurrentSelected and indicationOffset.
 * dispatchDraw reads them to place the indicator in one equal slot, which is the width divided by
 * the child count. Tapping a label asks the pager to scroll to that page, and the same callbacks
 * then move the indicator. bindViewPager must be called after the pager has its adapter.
 */
package com.evneren.gugu.module.task.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideTabView extends LinearLayout {
    private Drawable indicatorDrawable;
    private int mCurrentSelected = 0;
    /**
     * Left edge of the indicator in pixels: the slot width times the page position, which may be
     * fractional.
     */
    private int indicationOffset = 0;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.argb(0x7f, 0, 0, 0));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 100dp radius rounds both short ends of the background at any ordinary strip height.
        gradientDrawable.setCornerRadius(dp2px(100));
        ViewCompat.setBackground(this, gradientDrawable);
        setGravity(Gravity.CENTER_VERTICAL);
        indicatorDrawable = ContextCompat.getDrawable(context, com.evneren.gugu.R.drawable.bg_ffffff_corner_30_border_f2f2f2);
    }

    @Override
    public void setOrientation(int orientation) {
        // Rejects any orientation but horizontal, because the offsets assume the children sit side
        // by side.
        if (orientation != LinearLayout.HORIZONTAL) {
            throw new IllegalArgumentException("this layout only support horizontal");
        }
        super.setOrientation(orientation);
    }

    public void bindViewPager(@NonNull final ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        // Throws when there is no adapter or only one page, so there are always at least two tabs
        // and later divisions by the child count never see zero.
        if (adapter == null || adapter.getCount() <= 1) {
            throw new IllegalStateException("ViewPager 必须设定 Adapter");
        }
        int count = adapter.getCount();
        // Old labels are dropped first so rebinding does not stack tabs; a page with an empty
        // title gets a "Page-i" label.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final CharSequence pageTitle = adapter.getPageTitle(i);
            createTabItem(viewPager, i, TextUtils.isEmpty(pageTitle) ? "Page-" + i : pageTitle.toString());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the scroll. Example: with a 300px strip
                // and three tabs the slot is 100px, so offset 0.5 from page 0 gives an
                // indicationOffset of 50.
                mCurrentSelected = position;
                if (positionOffset != 0) {
                    final int itemCount = getChildCount();
                    int avg = getWidth() / itemCount;
                    indicationOffset = (int) (avg * (mCurrentSelected + positionOffset));
                }
                // Only the tab at position gets dark text, to contrast with the indicator under
                // it; every other label is set to white.
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof TextView) {
                        ((TextView) getChildAt(i)).setTextColor(Color.parseColor(i == position ? "#222222" : "#ffffff"));
                    }
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, the indicator snaps to the whole slot of the resting page,
                // because onPageScrolled skips the offset update when positionOffset is 0.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    final int itemCount = getChildCount();
                    int avg = getWidth() / itemCount;
                    indicationOffset = avg * mCurrentSelected;
                    invalidate();
                }
            }
        });
        // Before layout getWidth() is 0, so the offset starts at 0; onSizeChanged corrects it once
        // the size is known.
        setCurrentSelected(viewPager.getCurrentItem());
    }

    private void createTabItem(final ViewPager viewPager, final int tabIndex, String text) {
        TextView itemLabel = new TextView(getContext());
        itemLabel.setText(text);
        itemLabel.setGravity(Gravity.CENTER);
        itemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        itemLabel.setTextColor(0xffffffff);
        itemLabel.setPadding(dp2px(10), 0, dp2px(10), 0);
        itemLabel.setMinWidth(dp2px(80));
        itemLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current tab does nothing; otherwise the pager scrolls smoothly and
                // its callbacks move the indicator.
                if (viewPager.getCurrentItem() != tabIndex) {
                    viewPager.setCurrentItem(tabIndex, true);
                }
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(itemLabel, params);
    }

    private void setCurrentSelected(int position) {
        mCurrentSelected = position;
        // The division happens first and truncates. Example: a 301px strip with three tabs at
        // position 2 gives 100 * 2 = 200.
        indicationOffset = getWidth() / getChildCount() * position;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getChildCount() > 0) {
            // Recomputes the offset from the new width so the indicator stays on the selected slot
            // after a resize.
            indicationOffset = w / getChildCount() * mCurrentSelected;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int itemCount = getChildCount();
        if (itemCount > 0) {
            int avg = getWidth() / itemCount;

            // Drawn before super.dispatchDraw so the labels paint over it. Bounds are inset 2px
            // left and top and 4px right and bottom; offset 100, slot 100 and height 40 give
            // 102,2,196,36.
            indicatorDrawable.setBounds(indicationOffset + 0x2, 0x2, indicationOffset + avg - 0x4, getHeight() - 0x4);
            indicatorDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }


    private int dp2px(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the screen density and truncates, so 10dp at density 1.5 gives 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
