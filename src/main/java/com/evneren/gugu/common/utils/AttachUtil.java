package com.evneren.gugu.common.utils;

import android.support.v7.widget.RecyclerView;

/**
 * The shared-base name of {@link com.evneren.gugu.testdropmy.event.AttachUtil}, plus the same
 * check for a RecyclerView: whether the view sits at its top, so a pull gesture can start.
 */
public class AttachUtil extends com.evneren.gugu.testdropmy.event.AttachUtil {

    public static boolean isRecyclerViewAttach(RecyclerView recyclerView) {
        // A null or empty list counts as at top.
        if (recyclerView == null || recyclerView.getChildCount() <= 0)
            return true;

        // 不能再向上滑动 表示在顶部
        return !recyclerView.canScrollVertically(-1);
    }
}
