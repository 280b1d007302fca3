// Stand-in for CustomLayoutManager's ViewPagerLayoutManager (rouchuan.customlayoutmanager): lays equal-size items in a horizontal row, one page per item, centred on the current page; subclasses give the spacing and per-item transform.
package rouchuan.customlayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** Size every item is laid out at; measured from the first item while 0. */
    protected int mDecoratedChildWidth;
    protected int mDecoratedChildHeight;
    /** Where the current page's item starts, inside the padding. */
    protected int startLeft;
    protected int startTop;
    /** Distance between the left edges of neighbouring items, from setInterval(). */
    protected float interval;
    /** Horizontal scroll: page i is current at offset i * interval. */
    protected float offset;

    private OnPageChangeListener onPageChangeListener;
    private int pendingPosition = RecyclerView.NO_POSITION;

    /** Returns the distance between neighbouring items, called once the item size is known. */
    protected abstract float setInterval();

    /** Applies the look of an item placed targetOffset pixels right of the current page (negative: left). */
    protected abstract void setItemViewProperty(View itemView, float targetOffset);

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    protected int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (mDecoratedChildWidth == 0 || mDecoratedChildHeight == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            if (mDecoratedChildWidth == 0) {
                mDecoratedChildWidth = getDecoratedMeasuredWidth(first);
            }
            if (mDecoratedChildHeight == 0) {
                mDecoratedChildHeight = getDecoratedMeasuredHeight(first);
            }
            startLeft = (getHorizontalSpace() - mDecoratedChildWidth) / 2;
            startTop = (getVerticalSpace() - mDecoratedChildHeight) / 2;
            interval = setInterval();
            detachAndScrapView(first, recycler);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * interval;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = clamp(offset);
        fill(recycler);
    }

    private float maxOffset() {
        return Math.max(0, getItemCount() - 1) * interval;
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(maxOffset(), value));
    }

    /** Lays out the items whose slot is on screen (with one interval to spare for transforms). */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        float margin = Math.max(interval, mDecoratedChildWidth);
        for (int i = 0; i < getItemCount(); i++) {
            float targetOffset = i * interval - offset;
            float left = getPaddingLeft() + startLeft + targetOffset;
            if (left + mDecoratedChildWidth < -margin || left > getWidth() + margin) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int l = Math.round(left);
            int t = getPaddingTop() + startTop;
            layoutDecorated(child, l, t, l + mDecoratedChildWidth, t + mDecoratedChildHeight);
            setItemViewProperty(child, targetOffset);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float old = offset;
        offset = clamp(old + dx);
        fill(recycler);
        return Math.round(offset - old);
    }

    /** The page whose item is nearest to the centre slot. */
    public int getCurrentPosition() {
        if (getItemCount() == 0 || interval <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(getItemCount() - 1, Math.round(offset / interval)));
    }

    /** Pixels to scroll so that the current page sits exactly in the centre slot. */
    public int getOffsetToCenter() {
        return Math.round(getCurrentPosition() * interval - offset);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        recyclerView.smoothScrollBy(Math.round(position * interval - offset), 0);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        offset = 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (onPageChangeListener == null) {
            return;
        }
        onPageChangeListener.onPageScrollStateChanged(state);
        // a page counts as selected once scrolling has settled with it centred (CenterScrollListener snaps)
        if (state == RecyclerView.SCROLL_STATE_IDLE && getOffsetToCenter() == 0) {
            onPageChangeListener.onPageSelected(getCurrentPosition());
        }
    }
}
