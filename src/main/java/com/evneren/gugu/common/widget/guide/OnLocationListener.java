/*
 * Callback that computes a location Rect from the Rect passed in.
 */
package com.evneren.gugu.common.widget.guide;

import android.graphics.Rect;
import android.support.annotation.NonNull;

public interface OnLocationListener {

    Rect getLocation(@NonNull Rect rect);

}
