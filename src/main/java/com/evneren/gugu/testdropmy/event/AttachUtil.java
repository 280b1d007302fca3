/*
 * Reports whether a list, scroll view or web view sits at its top. A null view, or a list with no
 * children, counts as at the top, so each method returns true.
 */
package com.evneren.gugu.testdropmy.event;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class AttachUtil {

    public static boolean isAdapterViewAttach(AbsListView listView) {
        if (listView == null || listView.getChildCount() <= 0)
            return true;

        // top>=0 没有遮挡view
        return (listView.getChildAt(0).getTop() >= 0);
    }

    public static boolean isScrollViewAttach(ScrollView scrollView) {
        if (scrollView == null)
            return true;

        // 垂直滑动距离<=0 表示在顶部
        return scrollView.getScrollY() <= 0;
    }

    public static boolean isWebViewAttach(WebView webView) {
        if (webView == null)
            return true;

        // 垂直滑动距离<=0 表示在顶部
        return webView.getScrollY() <= 0;
    }

}
