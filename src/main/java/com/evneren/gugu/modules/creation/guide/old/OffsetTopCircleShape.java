/*
 * Circle highlight shape whose bounds are widened 10dp on the left and right and raised 15dp at
 * the top before the circle path is built, while the bottom stays put.
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.graphics.Path;
import android.graphics.Rect;

import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class OffsetTopCircleShape extends CircleShape {
    @Override
    public Path createHighlight(Path path) {
        Rect rect = getRect();
        rect.left -= ScreenUtil.dpToPx(10);
        rect.right += ScreenUtil.dpToPx(10);
        rect.top -= ScreenUtil.dpToPx(15);
        setRect(rect);
        return super.createHighlight(path);
    }
}
