/*
 * Handle to a highlight that may be built lazily. Made from a HighlightInitial, it calls
 * initialValue on the first getHighlight and caches the item, so positions read by tips and the
 * later showInner all use one instance.
 */
package com.evneren.gugu.common.widget.guide.page;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.lib.core.app.DisplayUtils;

public class Highlighter {
    @Nullable
    private HighlightItem highlight;
    @Nullable
    private HighlightInitial highlightInitial;

    Highlighter(@NonNull HighlightItem highlight) {
        this.highlight = highlight;
    }

    Highlighter(@NonNull HighlightInitial highlightInitial) {
        this.highlightInitial = highlightInitial;
    }

    HighlightItem getHighlight() {
        if (highlight == null && highlightInitial != null) {
            highlight = highlightInitial.initialValue();
        }
        return highlight;
    }

    @NonNull
    public Rect getLocation() {
        return getHighlight().getLocation();
    }

    @NonNull
    public Rect getLocationInWindow() {
        Rect location = getLocation();
        // This undoes getLocation's status-bar shift; for example, top 240 with a 60px bar gives
        // 300.
        location.offset(0, DisplayUtils.getStatusHeightPx());
        return location;
    }

    public void performClick(@NonNull Guide guide) {
        getHighlight().performClick(guide);
    }
}
