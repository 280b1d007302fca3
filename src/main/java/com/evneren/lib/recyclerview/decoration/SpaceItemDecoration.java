/*
 * Computes spacing offsets for each item, so a grid or linear list gets even gaps between items
 * and optional outer margins. getItemOffsets first maps the adapter position to a data index,
 * giving header and footer rows of the two known adapter types zero offset. It then derives the
 * item's column and row from the span count. The horizontal gap is split between neighbouring
 * columns so each gap totals horizontalSpace. The outer margins apply only to items on the grid's
 * edges; when all four are zero, no outer space is added.
 */
package com.evneren.lib.recyclerview.decoration;

import android.graphics.Rect;
import android.support.annotation.Px;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

/**
 * RecyclerView的间距,支持 GridView和ListView
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SpaceItemDecoration";

    /**
     * Outer margins for edge items; when all four are zero, getItemOffsets takes the
     * inner-gaps-only branch.
     */
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    /**
     * Gap between rows and between columns, in pixels.
     */
    private final int mVerticalSpace;
    private final int mHorizontalSpace;

    public SpaceItemDecoration(@Px int verticalSpace, @Px int horizontalSpace) {
        this(true, verticalSpace, horizontalSpace);
    }

    public SpaceItemDecoration(boolean isLeftRightMargin, @Px int verticalSpace, @Px int horizontalSpace) {
        // With isLeftRightMargin the outer margins equal the inner gaps, so edge spacing matches
        // the spacing between items; otherwise there is no outer margin.
        this(isLeftRightMargin ? horizontalSpace : 0,
                isLeftRightMargin ? verticalSpace : 0,
                isLeftRightMargin ? horizontalSpace : 0,
                isLeftRightMargin ? verticalSpace : 0,
                verticalSpace,
                horizontalSpace);
    }

    public SpaceItemDecoration(@Px int left, @Px int top, @Px int right, @Px int bottom, @Px int verticalSpace, @Px int horizontalSpace) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mVerticalSpace = verticalSpace;
        mHorizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = adapter.getItemCount();
        if (adapter instanceof HeadFootRecyclerAdapter) {
            HeadFootRecyclerAdapter headFootRecyclerAdapter = (HeadFootRecyclerAdapter) adapter;
            // Counts only data items; header positions come first, so pos is shifted to index data
            // items from 0.
            count = headFootRecyclerAdapter.getSrcDataCount();
            if (pos < headFootRecyclerAdapter.getHeadList().size()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            if (pos >= headFootRecyclerAdapter.getHeadList().size() + count) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            pos -= headFootRecyclerAdapter.getHeadList().size();
        } else if (adapter instanceof MultipleTypeRecyclerAdapter) {
            MultipleTypeRecyclerAdapter multipleTypeRecyclerAdapter = (MultipleTypeRecyclerAdapter) adapter;
            count = multipleTypeRecyclerAdapter.getContents().size();
            if (pos < multipleTypeRecyclerAdapter.getHeaders().size()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            if (pos >= multipleTypeRecyclerAdapter.getHeaders().size() + count) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            pos -= multipleTypeRecyclerAdapter.getHeaders().size();
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // A horizontal linear list is treated as one row holding every item, so each item
                // is its own column; vertical lists keep spanCount 1, one item per row.
                spanCount = count;
            }
        }
        // Number of rows, e.g. 7 items in 3 spans gives 3 rows.
        int hang = (int) Math.ceil((float) count / spanCount);

        // Column index; startHang below is the row index, e.g. pos 7 with 3 spans is column 1 of
        // row 2.
        int lie = pos % spanCount; //列

        int startHang = (pos - lie) / spanCount; //行

        if (mLeft != 0 || mTop != 0 || mRight != 0 || mBottom != 0) {
            if (lie == 0) {
                outRect.left = mLeft;
            } else {
                // Each column's left and right insets are chosen so neighbouring gaps equal
                // mHorizontalSpace. With 3 spans, a 30px gap and 30px outer margins, the columns
                // get left/right of 30/10, 20/20 and 10/30, so 10+20 and 20+10 are each 30.
                outRect.left = mHorizontalSpace - lie * mHorizontalSpace / spanCount;
            }
            //计算右距离
            if (lie == spanCount - 1) {
                outRect.right = mRight;
            } else {
                outRect.right = (lie + 1) * mHorizontalSpace / spanCount;
            }

            if (startHang == 0) {
                outRect.top = mTop;
            }
            // The last row gets the bottom margin; every other row takes the row gap below it.
            if (startHang == hang - 1) {
                outRect.bottom = mBottom;
            } else {
                outRect.bottom = mVerticalSpace;
            }
        } else {
            //左边距离
            outRect.left = lie * mHorizontalSpace / spanCount;
            //计算右距离
            outRect.right = mHorizontalSpace - (lie + 1) * mHorizontalSpace / spanCount;

            // Rows after the first get the row gap above them, so the first row sits flush with
            // the top.
            if (startHang != 0) {
                outRect.top = mVerticalSpace;
            }
        }


    }
}
