/*
 * Builds its rows from the adapter centered on currentItem, rebuilding whenever the item, the
 * visible count or the adapter's data changes. A vertical drag adds pixels to scrollingOffset;
 * each whole row height gathered becomes one step through setCurrentItem, which rebuilds and
 * notifies change listeners, and the remainder shifts the view by scrollTo. Releasing a drag snaps
 * back to offset 0; a tap without a drag maps its y to an item index for click listeners.
 */
package com.evneren.gugu.common.widget.datepicker.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.evneren.gugu.common.widget.datepicker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示当前项及其上下的项，拖动时逐项切换当前项，松手后回正；
 * 当前项变化、开始/结束滚动、点击某项时通知监听器
 */
public class WheelView extends LinearLayout {
    /**
     * Registered with dataObserver while set; setViewAdapter swaps the registration so only the
     * current adapter can trigger rebuilds.
     */
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    /**
     * Pixels dragged but not yet turned into item steps; positive after a downward drag, and
     * smaller than one row height once a step is taken while the row height is known.
     */
    private int scrollingOffset;
    private boolean isScrolling;
    private float downY;
    private float lastY;
    private final int touchSlop;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // setCurrentItem re-clamps to the new count but returns early when the index stays the
            // same, so buildItems is still called after it.
            setCurrentItem(currentItem);
            buildItems();
        }

        @Override
        public void onInvalidated() {
            buildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Reset directly, so change listeners are not told.
        currentItem = 0;
        buildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Clamps to 0..count-1: with 10 items, 12 becomes 9 and -3 becomes 0; with no items the
        // early return keeps currentItem as it was.
        index = Math.max(0, Math.min(index, count - 1));
        if (count == 0 || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    // 以当前项为中心重建可见项，超出范围的位置用空项
    private void buildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // With currentItem 0 and 5 visible, positions run -2..2, so the first two rows are empty
        // items.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            if (item != null) {
                addView(item);
            }
        }
        scrollTo(0, -scrollingOffset);
    }

    private int getItemHeight() {
        // Every row is taken to be as tall as the first child; 0 before layout or with no
        // children, which turns off steps and taps.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling && Math.abs(y - downY) > touchSlop) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrolling) {
                    scrollingOffset += (int) (y - lastY);
                    lastY = y;
                    int itemHeight = getItemHeight();
                    // Integer division truncates toward zero: with 40-pixel rows, an offset of 95
                    // gives 2 steps, leaves 15, and moves currentItem back by 2.
                    int steps = itemHeight > 0 ? scrollingOffset / itemHeight : 0;
                    if (steps != 0) {
                        scrollingOffset -= steps * itemHeight;
                        setCurrentItem(currentItem - steps);
                    }
                    scrollTo(0, -scrollingOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    // Any partial offset is dropped and the wheel jumps back to center without
                    // animation.
                    scrollingOffset = 0;
                    scrollTo(0, 0);
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && getItemHeight() > 0) {
                    // Row from the tap height: current 3, 5 visible, 40-pixel rows and y 130 give
                    // 3 - 2 + 3 = 4; rows of empty items fall outside the item range and are
                    // filtered below.
                    int index = currentItem - visibleItems / 2 + (int) (y / getItemHeight());
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
