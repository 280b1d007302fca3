/*
 * An adapter that places a list of head items before the inherited data items and a list of foot
 * items after them, mapping adapter positions across the three lists. When built with a
 * RecyclerView whose layout manager is a GridLayoutManager, it installs a span lookup. That lookup
 * gives heads, feet and the isEmpty() state the full row, and gives data items the span from a
 * replaceable SpanCalculator, which is one column by default. The head and foot mutators return
 * the adapter for chaining and do not call a notify method.
 */
package com.evneren.gugu.common.utils.support.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;

import java.util.ArrayList;

@Deprecated
public class HeadFootRecyclerAdapter extends EmptyRecyclerAdapter {

    @SuppressWarnings("WeakerAccess")
    protected ArrayList<Object> mHeadList = new ArrayList<>();
    @SuppressWarnings("WeakerAccess")
    protected ArrayList<Object> mFootList = new ArrayList<>();
    @NonNull
    private SpanCalculator mSpanCalculator = new SpanCalculator.DEFAULT();

    public interface SpanCalculator {
        class DEFAULT implements SpanCalculator {
            @Override
            public int span(@NonNull Object item) {
                return 1;
            }
        }

        int span(@NonNull Object item);
    }

    /**
     * The layout manager must already be set, or no span lookup is installed. The span count is
     * read once here, so a later change to it is not seen.
     */
    public HeadFootRecyclerAdapter(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                final int spanSize = gridLayoutManager.getSpanCount();
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isEmpty()) {
                            return spanSize;
                        }
                        // Example: 2 heads, 5 data items and 1 foot give a count of 8; positions
                        // 0–1 and 7 take the full row, while 2–6 ask the calculator.
                        if (position < mHeadList.size() || position >= getItemCount() - mFootList.size()) {
                            return spanSize;
                        }
                        return mSpanCalculator.span(getDataByPosition(position));
                    }
                });
            }
        }
    }

    public HeadFootRecyclerAdapter() {
        this(null);
    }

    public void setSpanCalculator(@NonNull SpanCalculator spanCalculator) {
        mSpanCalculator = spanCalculator;
    }

    @Override
    public int getItemCount() {
        // Heads, then data items, then feet.
        return mHeadList.size() + super.getItemCount() + mFootList.size();
    }

    public ArrayList<Object> getHeadList() {
        return mHeadList;
    }

    public ArrayList<Object> getFootList() {
        return mFootList;
    }

    @Override
    public Object getDataByPosition(int position) {
        // Example with 2 heads and 5 data items: position 4 maps to data index 2, and position 7
        // maps to foot index 7 − 2 − 5 = 0.
        if (mHeadList.size() > 0 && position < mHeadList.size()) {
            return mHeadList.get(position);
        }
        if (super.getItemCount() > 0 && (position - mHeadList.size()) < super.getItemCount()) {
            return super.getDataByPosition(position - mHeadList.size());
        }
        if (mFootList.size() > 0 && (position - mHeadList.size() - super.getItemCount()) < mFootList.size()) {
            return mFootList.get(position - mHeadList.size() - super.getItemCount());
        }
        // Positions past the last foot return null.
        return null;
    }


    public HeadFootRecyclerAdapter addHead(Object data) {
        mHeadList.add(data);
        return this;
    }

    public HeadFootRecyclerAdapter addHead(int index, Object data) {
        // An index past the end appends instead of throwing; a negative index still throws from
        // ArrayList.
        if (index <= mHeadList.size()) {
            mHeadList.add(index, data);
        } else {
            mHeadList.add(data);
        }
        return this;
    }

    public HeadFootRecyclerAdapter removeHead(Object data) {
        // Removes only the first equal head.
        mHeadList.remove(data);
        return this;
    }

    public HeadFootRecyclerAdapter clearHead() {
        mHeadList.clear();
        return this;
    }

    public boolean isContainsHead(Object data) {
        return mHeadList.contains(data);
    }

    public HeadFootRecyclerAdapter addFoot(Object data) {
        mFootList.add(data);
        return this;
    }

    public HeadFootRecyclerAdapter addFoot(int index, Object data) {
        // The same append fallback as for heads.
        if (index <= mFootList.size()) {
            mFootList.add(index, data);
        } else {
            mFootList.add(data);
        }
        return this;
    }

    public HeadFootRecyclerAdapter removeFoot(Object data) {
        mFootList.remove(data);
        return this;
    }

    public boolean isContainsFoot(Object data) {
        return mFootList.contains(data);
    }

    public HeadFootRecyclerAdapter clearFoot() {
        mFootList.clear();
        return this;
    }
}
