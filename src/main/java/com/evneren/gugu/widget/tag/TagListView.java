/*
 * Shows a list of Tag objects as TagViews placed left to right, wrapping to a new row when the
 * next tag would pass the right padding. setTags rebuilds every child, marks each one selected
 * when its tag is checked, and passes taps to the current listener. onMeasure and onLayout walk
 * the children with the same wrap rule and the same spacing, so the measured height matches the
 * positions laid out. The two loops must be changed together.
 */
package com.evneren.gugu.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.model.tag.Tag;

import java.util.List;

/**
 * Tags laid out in rows that wrap; tapping a tag tells the listener.
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    private OnTagClickListener mListener;
    /**
     * Gap in pixels between tags in a row and between rows: 8dp, truncated, so 12px at density
     * 1.5. It also sets each tag's horizontal padding, with half of it as vertical padding.
     */
    private final int mSpacing;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public void setTags(List<? extends Tag> tags) {
        // Old children are removed first, so a null list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int pad = mSpacing;
        for (final Tag tag : tags) {
            final TagView view = new TagView(getContext());
            view.setTagData(tag);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setSelected(tag.isChecked());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after setTags still
                    // receives the taps.
                    if (mListener != null) {
                        mListener.onTagClick(view, tag);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wraps only when it would pass the right padding and it is not first in its
            // row, so a tag wider than the row gets a row to itself. Example with width 300,
            // padding 0, spacing 16 and tags 120 wide: the first tag is at x=0 and the second at
            // 136. The third would end at 392, which is more than 300, so it starts a new row.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is always the spec size. The height is the last row's bottom plus the bottom
        // padding, resolved against the spec.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same wrap test as in onMeasure, with r - l taking the place of the
            // measured width.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
