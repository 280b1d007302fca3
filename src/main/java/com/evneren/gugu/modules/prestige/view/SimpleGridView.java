/*
 * Lays out a grid of item views built by a subclass, with Space views in the odd rows and columns
 * so that items sit apart. The constructor turns the styled item counts into grid counts that
 * include the gaps. setData stores the list, may derive the row count from its size, then either
 * rebuilds every child through inflateItems or only rebinds the existing views. mViews and
 * mDataList are matched by index, so view i is bound to data i; subclasses supply createItemView
 * and bindViewData.
 */
package com.evneren.gugu.modules.prestige.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Space;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格数据填充列表封装，条目之间用 Space 分隔
 */

public abstract class SimpleGridView<T> extends GridLayout {

    /**
     * Gap sizes in pixels; both start from one shared styled value, and each may be overridden by
     * its own attribute.
     */
    private int mVerticalSpace,mHorizontalSpace;
    private List<T> mDataList = new ArrayList<>();
    private List<View> mViews = new ArrayList<>();

    public SimpleGridView(Context context) {
        this(context, null);
    }

    public SimpleGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SimpleGridView);

        // 列（条目之间插入间隔列）
        int column = t.getInt(1, 1);
        if (column > 1) {
            // With N items per row there are N-1 gaps between them, so 3 items become 5 grid
            // columns: items at 0, 2 and 4, gaps at 1 and 3.
            column = 2 * column - 1;
        }
        setColumnCount(column);

        // 行（条目之间插入间隔行）
        int row = t.getInt(0, 1);
        if (row > 1) {
            row = 2 * row - 1;
        }
        setRowCount(row);

        mVerticalSpace = mHorizontalSpace = t.getDimensionPixelOffset(2, 20);
        mVerticalSpace = t.getDimensionPixelOffset(3, mVerticalSpace);
        mHorizontalSpace = t.getDimensionPixelOffset(4, mHorizontalSpace);

        t.recycle();
    }

    public void setData(List<T> list) {
        if (list != null) {
            // Views are rebuilt only when the item count changes; a new list of the same size
            // reuses the views and just rebinds them.
            boolean isInit = list.size() != this.mDataList.size();
            this.mDataList = list;
            makeSureColumn(this.mDataList.size());
            notifyViewChange(isInit);
        }
    }

    private void makeSureColumn(int count) {
        if (this.getRowCount() == 1) {
            // Only a row count left at 1 is derived from the data: item columns are (grid columns
            // + 1) / 2, so 5 grid columns and 7 items give ceil(7 / 3) = 3 item rows, set as 5
            // grid rows.
            int row = (int) Math.ceil(1f * count / (this.getColumnCount() > 1 ? (this.getColumnCount() + 1) / 2 : this.getColumnCount()));
            if (row != this.getRowCount()) {
                this.setRowCount(row * 2 - 1);
            }
        }
    }

    private void notifyViewChange(boolean isInit) {
        if (isInit) {
            this.removeAllViews();
            this.mViews.clear();
            inflateItems();
        } else {
            bindData();
        }
    }

    private void inflateItems() {
        int row = getRowCount();
        int col = getColumnCount();
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // The odd-column test comes first, so odd columns get a horizontal gap in every
                // row, spacing rows included.
                if (j % 2 != 0) {
                    addView(createHorizontalSpace());
                } else if (i % 2 != 0) {
                    // In a spacing row only the first column adds a view, a vertical gap spanning
                    // the full column count.
                    if (j == 0) {
                        addView(createVerticalSpace());
                    }
                } else {
                    View view = createItemView(getContext());
                    LayoutParams lp = new LayoutParams();
                    lp.rowSpec = spec(i);
                    lp.columnSpec = spec(j);
                    view.setLayoutParams(lp);
                    mViews.add(view);
                    addView(view);
                }
            }

        }
        bindData();
    }

    private void bindData() {
        // When the view and data counts differ, nothing is bound.
        if (mViews.size() == mDataList.size()) {
            for (int i = 0; i < mViews.size(); i++) {
                bindViewData(mViews.get(i), mDataList.get(i));
            }
        }
    }

    private View createHorizontalSpace() {
        Space space = new Space(getContext());
        LayoutParams lp = new LayoutParams();
        lp.width = mHorizontalSpace;
        space.setLayoutParams(lp);
        return space;
    }

    private View createVerticalSpace() {
        Space space = new Space(getContext());
        LayoutParams lp = new LayoutParams();
        lp.height = mVerticalSpace;
        lp.columnSpec = spec(UNDEFINED, getColumnCount());
        space.setLayoutParams(lp);
        return space;
    }

    protected abstract void bindViewData(View view, T data);

    protected abstract View createItemView(Context context);
}
