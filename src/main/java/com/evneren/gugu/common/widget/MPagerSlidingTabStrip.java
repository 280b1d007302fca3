/*
 * Builds one child view per adapter page in a horizontal LinearLayout inside this scroll view. It
 * follows the ViewPager through its own PageListener, which also forwards each callback to an
 * optional delegate. Pager scrolling updates currentPosition and currentPositionOffset; onDraw
 * uses these to slide the indicator between tabs, and scrollToChild uses them to keep the moving
 * tab centred. Page selection updates selectedPosition, which drives the text styles.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page (the adapter's custom view when it is a
 * CustomTabProvider, else a TextView with the page title) and an indicator under the selected
 * tab that follows the scrolling.
 */
public class MPagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * With a provider, the strip only sets padding, a click listener and the selected state on
     * each tab; text styling is skipped.
     */
    public interface CustomTabProvider {
        View getCustomTabView(int position);
    }

    /**
     * Called after the click has already asked the pager to switch to that page.
     */
    public interface OnItemClickListener {
        void onItem(int index);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int prePos, int currentPos);
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int scrollX);
    }

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private OnScrollChangeListener scrollChangeListener;

    private int tabCount;
    /**
     * The page the pager is scrolling from, as reported by onPageScrolled. During a swipe it can
     * differ from selectedPosition.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, used to blend the
     * indicator between the two tabs.
     */
    private float currentPositionOffset = 0f;

    /**
     * ARGB colours. The 0x1A alpha makes the underline and dividers about 10 percent opaque.
     */
    private int indicatorColor = 0xFFFC6970;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int indicatorPaddingLeftRight = 0;
    private boolean indicatorAlignText = false;
    private boolean shouldExpand = false;
    private int tabPadding;
    /**
     * A positive width fixes every tab to that width and takes priority over shouldExpand; 0 lets
     * the other rules decide.
     */
    private int tabWidth = 0;
    private int tabTextSize;
    private int tabSelectedTextSize;
    private int tabTextColor = 0xFF666666;
    private int tabSelectedTextColor = 0xFF222222;
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.NORMAL;

    public MPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public MPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport, so weighted tabs can stretch across the whole strip when their
        // content is narrower.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, but the underline, indicator and dividers are drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        // Integer division of whole pixels: at density 1 this gives 0, so no underline shows; at
        // density 2 it gives 1.
        underlineHeight = dp(1) / 2;
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(12);
        tabTextSize = sp(14);
        tabSelectedTextSize = tabTextSize;
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private int dp(float value) {
        // The cast truncates, e.g. 1 dp at density 2.625 becomes 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // notifyDataSetChanged reads the adapter at once, so a pager without an adapter is
        // rejected here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches from the previous pager, so an old pager can no longer move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        // All tabs are recreated, so any view returned earlier by getTabViewByIndex is no longer
        // in the strip.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                // The provider's view is added as it is. Android's addView throws if the view
                // already has a parent.
                tab = ((CustomTabProvider) adapter).getCustomTabView(i);
            } else {
                TextView textTab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                textTab.setText(title != null ? title : "");
                textTab.setGravity(Gravity.CENTER);
                textTab.setSingleLine();
                tab = textTab;
            }
            addTab(i, tab);
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
        scrollToChild(currentPosition, 0);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        // The click listener captures the position given at creation. It stays correct because
        // every data change rebuilds all tabs.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // When the page actually changes, this fires onPageSelected, which restyles
                    // the tabs before the item click listener runs.
                    pager.setCurrentItem(position);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItem(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        LinearLayout.LayoutParams params;
        // Width rules in order: a fixed tabWidth, else equal shares when shouldExpand is set, else
        // each tab wraps its content.
        if (tabWidth > 0) {
            params = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        } else if (shouldExpand) {
            params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Inserting at position keeps the children in page order, so throughout the class a child
        // index equals its page index.
        tabsContainer.addView(tab, position, params);
    }

    /**
     * Applies text size, colour and typeface to the text tabs; the selected one gets the
     * selected size and colour.
     */
    public void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == selectedPosition;
                // Sizes are stored in pixels, and COMPLEX_UNIT_PX stops them from being scaled a
                // second time.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? tabSelectedTextSize : tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(selected ? tabSelectedTextColor : tabTextColor);
            }
            // Custom tabs see selection only through this state, e.g. for state-list backgrounds.
            v.setSelected(i == selectedPosition);
        }
    }

    public View getTabViewByIndex(int index) {
        return tabsContainer.getChildAt(index);
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        // Starts at the tab's left edge plus the swiped pixels, then centres the tab. Example:
        // strip 400 wide, tab at left 300 and 100 wide, offset 0 gives 300 - (200 - 50) = 150.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest is not centred, so the strip shows its start.
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - tabsContainer.getChildAt(position).getWidth() / 2;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or while there are no tabs, which also keeps the
        // getChildAt calls below from returning null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        rectPaint.setColor(underlineColor);
        // Spans the whole tab container, which can be wider than the view. Coordinates are content
        // coordinates, so the underline scrolls with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = indicatorLeft(currentTab);
        float lineRight = indicatorRight(currentTab);
        // Blends toward the next tab only while the swipe is past the current page and a next tab
        // exists. Example: offset 0.25, current left 0 and next left 100 gives 0.25*100 + 0.75*0 =
        // 25.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * indicatorLeft(nextTab) + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * indicatorRight(nextTab) + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers at the right edge of each tab except the last, inset by
        // dividerPadding at the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private float indicatorLeft(View tab) {
        if (indicatorAlignText && tab instanceof TextView) {
            // Centres the indicator on the text. With a tab 120 wide and text 80 wide, left is tab
            // left + 20 - padding, so with alignment the padding widens the line.
            float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
            return tab.getLeft() + (tab.getWidth() - textWidth) / 2f - indicatorPaddingLeftRight;
        }
        return tab.getLeft() + indicatorPaddingLeftRight;
    }

    /**
     * Mirrors indicatorLeft: the padding narrows the line on plain tabs and extends it past the
     * text when aligned.
     */
    private float indicatorRight(View tab) {
        if (indicatorAlignText && tab instanceof TextView) {
            float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
            return tab.getRight() - (tab.getWidth() - textWidth) / 2f + indicatorPaddingLeftRight;
        }
        return tab.getRight() - indicatorPaddingLeftRight;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (tabsContainer.getChildAt(position) != null) {
                // Scrolls by the swiped share of the current tab, e.g. offset 0.5 of a 100 px tab
                // adds 50 px, so the strip moves with the finger.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, snaps the strip to the pager's current page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The old value is kept before the update, so the listener receives both the previous
            // and the new selection.
            int prePos = selectedPosition;
            selectedPosition = position;
            updateTabStyles();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(prePos, position);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Drawing-only values need just a redraw.
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setIndicatorAlignText(boolean indicatorAlignText) {
        this.indicatorAlignText = indicatorAlignText;
        invalidate();
    }

    public void setIndicatorPaddingLeftRight(int padding) {
        this.indicatorPaddingLeftRight = padding;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Widths and padding are set on each tab when it is added, so changing them rebuilds every
        // tab.
        notifyDataSetChanged();
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
        notifyDataSetChanged();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        notifyDataSetChanged();
    }

    public void setTabTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        // Text styles are applied in place, without rebuilding the tabs.
        updateTabStyles();
    }

    public void setTabSelectedTextSize(int textSizePx) {
        this.tabSelectedTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setTabSelectedTextColor(int textColor) {
        this.tabSelectedTextColor = textColor;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }
}
