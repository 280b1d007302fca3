/*
 * Draws a horizontal line along the actor's bottom edge, from x to x plus width, using its height
 * as the line thickness and its color and shape type.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

public class LineShapeActor extends ShapeActor {

        public LineShapeActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
                super(guguAssetManager, shapeRenderer);
        }

        @Override
        public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
                if (startDrawShape(batch, getShapeType())) {
                        shapeRenderer.setColor(getColor());
                        // rectLine centers the thickness on the line, so half the height lies
                        // above y and half below.
                        shapeRenderer.rectLine(getX(), getY(), getX() + getWidth(), getY(), getHeight());
                        endDrawShape(batch);
                }
        }

        /**
         * Thickness is stored as the actor's height, so setHeight or setSize also changes it.
         */
        public void setLineSize(float lineSize) {
                setHeight(lineSize);
        }

}
