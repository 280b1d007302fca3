/*
 * Supplies a HighlightItem on demand; Highlighter calls it at most once and caches the result.
 */
package com.evneren.gugu.common.widget.guide.page;

import android.support.annotation.NonNull;

public interface HighlightInitial {
    @NonNull HighlightItem initialValue();
}
