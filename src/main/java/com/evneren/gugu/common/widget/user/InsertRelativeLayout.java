/*
 * RelativeLayout that, when it fits system windows, applies the window's top inset as its own top
 * padding. On API 21 and above, setupForInsets installs a listener that sends insets to
 * setWindowInsets, which caches the last insets and re-pads only when they change.
 * onAttachedToWindow asks for insets if none have arrived yet, so padding is set even when the
 * first dispatch happened before attachment.
 */
package com.evneren.gugu.common.widget.user;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class InsertRelativeLayout extends RelativeLayout {
    /**
     * Created lazily and reused, so repeated setup installs the same listener instance.
     */
    private android.support.v4.view.OnApplyWindowInsetsListener mApplyWindowInsetsListener;
    /**
     * Null until the first insets arrive; used both to skip unchanged insets and to decide whether
     * to request them on attach.
     */
    private WindowInsetsCompat mLastInsets;

    public InsertRelativeLayout(Context context) {
        this(context, null);
    }

    public InsertRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsertRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupForInsets();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mLastInsets == null && ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * The fitsSystemWindows flag is read once at construction; below API 21 no listener is
     * installed.
     */
    private void setupForInsets() {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            if(ViewCompat.getFitsSystemWindows(this)) {
                if(this.mApplyWindowInsetsListener == null) {
                    this.mApplyWindowInsetsListener = new android.support.v4.view.OnApplyWindowInsetsListener() {
                        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                            return InsertRelativeLayout.this.setWindowInsets(insets);
                        }
                    };
                }

                ViewCompat.setOnApplyWindowInsetsListener(this, this.mApplyWindowInsetsListener);
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(this, (android.support.v4.view.OnApplyWindowInsetsListener)null);
            }
        }

    }



    /**
     * Left, right and bottom padding are reset to 0 and any other inset sides are ignored; the
     * insets are returned unconsumed so children still see them.
     */
    final WindowInsetsCompat setWindowInsets (WindowInsetsCompat insets) {
        if (!this.objectEquals(this.mLastInsets, insets)) {
            this.mLastInsets = insets;
            this.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            this.requestLayout();
        }

        return insets;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
     */
    boolean objectEquals(Object a, Object b) {

        return a == b?true:a != null && a.equals(b);
    }
}
