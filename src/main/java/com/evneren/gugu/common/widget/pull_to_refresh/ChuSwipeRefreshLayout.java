package com.evneren.gugu.common.widget.pull_to_refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout whose spinner can be moved down below a header that overlays the list.
 */
public class ChuSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mDefaultStartOffset;
    private final int mDefaultEndOffset;

    public ChuSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ChuSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultStartOffset = getProgressViewStartOffset();
        mDefaultEndOffset = getProgressViewEndOffset();
    }

    /**
     * Moves the spinner's start and rest positions down by offset pixels (the header's height).
     */
    public void setRefreshHeaderOffset(int offset) {
        setProgressViewOffset(false, mDefaultStartOffset + offset, mDefaultEndOffset + offset);
    }
}
