/*
 * Base class for highlight outlines. A caller stores the target rectangle with setRect, then
 * onCreateHighlight has the subclass add its outline to a supplied path.
 */
package com.evneren.gugu.common.widget.guide.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * 高亮形状的基类
 */
@SuppressWarnings({"WeakerAccess", "unused", "RedundantThrows"})
public abstract class HighlightShape {
    private Rect rect;

    public final void setRect(Rect rect) {
        this.rect = rect;
    }

    protected final Rect getRect() {
        return rect;
    }

    @NonNull
    protected RectF getRectF() {
        // Builds a new RectF copy each call, and throws NullPointerException if setRect was never
        // given a rectangle.
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void onCreateHighlight(@NonNull Path basePath) {
        createHighlight(basePath);
    }

    @Deprecated
    public abstract Path createHighlight(Path basePath);

    // Grows the rectangle in place by x on each side horizontally and y vertically, so x = 4 adds
    // 8 to the width, and negative values shrink it.
    protected static void extend(Rect rect, int x, int y) {
        rect.left -= x;
        rect.top -= y;
        rect.right += x;
        rect.bottom += y;
    }
}
