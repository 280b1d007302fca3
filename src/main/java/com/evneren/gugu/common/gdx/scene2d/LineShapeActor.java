/*
 * Draws a straight horizontal line with this actor's color, using its width as the length and its
 * height as the thickness.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class LineShapeActor extends ShapeActor {

    public LineShapeActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        if (startDrawShape(batch, getShapeType())) {
            shapeRenderer.setColor(getColor());
            float x = getX(), y = getY();
            // Runs from (x, y) to (x + width, y) with thickness equal to the height, drawn with
            // the inherited shape type.
            shapeRenderer.rectLine(x, y, x + getWidth(), y, getHeight());
            endDrawShape(batch);
        }
    }

    /**
     * Stores the thickness as the actor's height, so changing the height later also changes the
     * line.
     */
    public void setLineSize(float size) {
        setHeight(size);
    }
}
