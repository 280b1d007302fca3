/*
 * Keeps the cursor and selection from starting before a set index by checking each selection
 * change and replacing any selection that starts too early. A limit of -1 turns the check off, and
 * the limit can change at any time through setMinIndex.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.evneren.lib.core.common.LogUtils;

/**
 * 重写#onSelectionChanged 方法让光标不会移动到设置起点之前
 * setMinIndex:设置限制光标的起点
 * getMinIndex:获取光标的起点限制
 *
 */
public class SelectionEditText extends AppCompatEditText {

    /**
     * -1 means no limit. Any other value is the lowest allowed selection start, counted in
     * characters.
     */
    private int minSelectionStartIndex = -1;

    public SelectionEditText(Context context) {
        super(context);
    }

    public SelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinIndex(int minIndex){
        minSelectionStartIndex = minIndex;
    }

    protected int getMinIndex() {
        return minSelectionStartIndex;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        LogUtils.d("Selection:" + selStart + selEnd);
        if (minSelectionStartIndex != -1) {
            if (selStart < minSelectionStartIndex) {
                // The limit is capped at the text length so setSelection stays in range. With
                // limit 5 and text length 3, a selection of (1,2) becomes (3,3).
                int minLen = Math.min(minSelectionStartIndex, length());
                // Only the start is pushed forward; an end already past the limit is kept. With
                // limit 4 and length 10, (2,6) becomes (4,6) and (1,3) becomes (4,4).
                setSelection(minLen,
                        selEnd < minSelectionStartIndex ? Math.min(minSelectionStartIndex, length()) : selEnd);
                // The parent is not told about the rejected position, only about the corrected
                // one.
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);

    }
}
