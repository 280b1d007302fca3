/*
 * Reports every scroll of the page to one listener set through setOnCustomScroolChangeListener;
 * setting another replaces it, and null stops the reports.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that tells a listener when it scrolls.
 */
public class FoundWebView extends WebView {

    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollInterface mScrollInterface;

    public FoundWebView(Context context) {
        super(context);
    }

    public FoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoundWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
        mScrollInterface = scrollInterface;
    }

    /**
     * The web view's own handling runs first, then the listener gets the new and old left and top
     * offsets in pixels.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollInterface != null) {
            mScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }
}
