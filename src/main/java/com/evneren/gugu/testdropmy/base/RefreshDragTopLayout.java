package com.evneren.gugu.testdropmy.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A page with a top part (its first child) above the content (its second child); either can be
 * shown or hidden. While the page refreshes a progress bar shows above both.
 */
public class RefreshDragTopLayout extends LinearLayout {

    private ProgressBar mProgress;

    public RefreshDragTopLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RefreshDragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private View child(int index) {
        int offset = mProgress != null ? 1 : 0;
        return getChildCount() > index + offset ? getChildAt(index + offset) : null;
    }

    public void setTopVisibility(int visibility) {
        View top = child(0);
        if (top != null) {
            top.setVisibility(visibility);
        }
    }

    public void setContentVisibily(int visibility) {
        View content = child(1);
        if (content != null) {
            content.setVisibility(visibility);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext());
            addView(mProgress, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return mProgress != null && mProgress.getVisibility() == VISIBLE;
    }
}
