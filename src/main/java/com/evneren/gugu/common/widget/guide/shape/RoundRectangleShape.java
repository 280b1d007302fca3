/*
 * Adds to the given path a clockwise rounded rectangle over the set rectangle, using the same
 * radius for both corner axes.
 */
package com.evneren.gugu.common.widget.guide.shape;

import android.graphics.Path;

public class RoundRectangleShape extends HighlightShape {
    private int radius;

    public RoundRectangleShape(int radius) {
        this.radius = radius;
    }

    @Override
    public Path createHighlight(Path basePath) {
        basePath.addRoundRect(getRectF(), radius, radius, Path.Direction.CW);
        return basePath;
    }
}
