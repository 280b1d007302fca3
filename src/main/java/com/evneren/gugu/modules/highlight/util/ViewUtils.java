package com.evneren.gugu.modules.highlight.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Positions of views for the highlight guides.
 */
public class ViewUtils {

    /**
     * The bounds of child in the coordinates of parent, which must be a ViewGroup that contains
     * it. A null view yields an empty rect.
     */
    public static Rect getLocationInView(View parent, View child) {
        Rect result = new Rect();
        if (child == null || !(parent instanceof ViewGroup)) {
            return result;
        }
        child.getDrawingRect(result);
        ((ViewGroup) parent).offsetDescendantRectToMyCoords(child, result);
        return result;
    }
}
