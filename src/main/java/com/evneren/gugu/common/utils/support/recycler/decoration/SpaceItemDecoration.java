/*
 * Spaces RecyclerView items with even gaps between grid columns and rows, plus an optional outer
 * margin. getItemOffsets maps the child to a data index and skips a HeadFootRecyclerAdapter's
 * headers and footers. It then derives a span count from the layout manager and splits each
 * horizontal gap between neighbouring items, so all columns keep equal width.
 */
package com.evneren.gugu.common.utils.support.recycler.decoration;

import android.graphics.Rect;
import android.support.annotation.Px;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SpaceItemDecoration";

    /**
     * Outer margins in pixels; if all four are zero, getItemOffsets switches to the layout without
     * outer margins.
     */
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    private final int mVerticalSpace;
    private final int mHorizontalSpace;

    public SpaceItemDecoration(@Px int verticalSpace, @Px int horizontalSpace) {
        this(true, verticalSpace, horizontalSpace);
    }

    /**
     * With margin true the outer edges reuse the gaps: left and right get horizontalSpace, and top
     * and bottom get verticalSpace. With margin false all four are zero.
     */
    public SpaceItemDecoration(boolean margin, @Px int verticalSpace, @Px int horizontalSpace) {
        this(margin ? horizontalSpace : 0, margin ? verticalSpace : 0,
                margin ? horizontalSpace : 0, margin ? verticalSpace : 0, verticalSpace, horizontalSpace);
    }

    public SpaceItemDecoration(@Px int left, @Px int top, @Px int right, @Px int bottom,
                               @Px int verticalSpace, @Px int horizontalSpace) {

        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        mVerticalSpace = verticalSpace;
        mHorizontalSpace = horizontalSpace;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter.getItemCount();
        if (adapter instanceof HeadFootRecyclerAdapter) {
            HeadFootRecyclerAdapter headFootAdapter = (HeadFootRecyclerAdapter) adapter;
            itemCount = headFootAdapter.getSrcDataCount();

            // Header and footer rows get no offsets, and the position is shifted so the first data
            // item has index 0.
            if (position < headFootAdapter.getHeadList().size()) {
                outRect.set(0, 0, 0, 0);
                return;
            } else if (position >= headFootAdapter.getHeadList().size() + itemCount) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            position -= headFootAdapter.getHeadList().size();
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if(layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // A horizontal list is treated as one row holding every item, so each item is its
                // own column; a vertical list keeps the span count of 1.
                spanCount = itemCount;
            }
        }

        int rowCount = (int) Math.ceil(itemCount * 1.0f / spanCount);
        int colIndex = position % spanCount;
        int rowIndex = (position - colIndex) / spanCount;

        boolean hasPadding = (mLeft != 0) || (mTop != 0) || (mRight != 0) || (mBottom != 0);

        if (hasPadding) {
            //横向
            if (colIndex == 0) {
                outRect.left = mLeft;
            } else {
                // With span 3 and a 30 px gap, the columns get left/right of mLeft/10, 20/20 and
                // 10/mRight. Each inner gap is then 10 + 20 = 30, and every column loses the same
                // width.
                outRect.left = mHorizontalSpace - mHorizontalSpace * colIndex / spanCount;
            }
            if (colIndex == spanCount - 1) {
                outRect.right = mRight;
            } else {
                outRect.right = (colIndex + 1) * mHorizontalSpace / spanCount;
            }

            //纵向
            if (rowIndex == 0) {
                outRect.top = mTop;
            }
            if (rowIndex == rowCount - 1) {
                outRect.bottom = mBottom;
            } else {
                outRect.bottom = mVerticalSpace;
            }

        } else {
            //横向
            outRect.left = mHorizontalSpace * colIndex / spanCount;
            // Without outer margins, span 3 and a 30 px gap give left/right of 0/20, 10/10 and
            // 20/0. The edges stay flush and the inner gaps are 30; rows after the first get the
            // vertical gap on top.
            outRect.right = mHorizontalSpace - (colIndex + 1) * mHorizontalSpace / spanCount;

            //纵向
            if (rowIndex != 0) {
                outRect.top = mVerticalSpace;
            }
        }
    }
}
