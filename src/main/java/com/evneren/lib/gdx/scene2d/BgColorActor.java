/*
 * Fills its parent's whole area with the actor's color, with alpha scaled by parentAlpha; without
 * a parent nothing is drawn.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

public class BgColorActor extends AbsActor {

        public BgColorActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
                super(guguAssetManager, shapeRenderer);
        }

        @Override
        public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
                if (hasParent() && startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
                        shapeRenderer.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
                        // The rectangle starts at 0,0 and uses the parent's size, ignoring this
                        // actor's own position and size.
                        shapeRenderer.rect(0, 0, getParent().getWidth(), getParent().getHeight());
                        endDrawShape(batch);
                }
        }

        @Override
        public boolean isReady() {
                // Always reports not ready, unlike the other shape actors in this package.
                return false;
        }

}
