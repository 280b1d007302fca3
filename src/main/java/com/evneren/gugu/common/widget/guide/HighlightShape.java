/*
 * Callback that writes a highlight outline into the given Path for the given target rectangle.
 */
package com.evneren.gugu.common.widget.guide;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public interface HighlightShape {

    void onCreateHighlight(@NonNull Path dest, @NonNull Rect highLightRect);

}
