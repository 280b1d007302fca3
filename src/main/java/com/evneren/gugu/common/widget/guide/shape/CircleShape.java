/*
 * Adds to the given path a clockwise circle centred in the set rectangle, with a radius of half
 * its shorter side.
 */
package com.evneren.gugu.common.widget.guide.shape;

import android.graphics.Path;

public class CircleShape extends HighlightShape {
    @Override
    public Path createHighlight(Path basePath) {
        basePath.addCircle(getRect().centerX(),
                getRect().centerY(),
                Math.min(getRect().width(), getRect().height()) / 2,
                Path.Direction.CW);
        return basePath;
    }
}
