/*
 * Base for actors that draw with a ShapeRenderer. It stores the shape type for subclasses and
 * always reports ready, since nothing has to load.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public abstract class ShapeActor extends AbsActor {

    /**
     * Defaults to outline drawing until setShapeType changes it.
     */
    private ShapeRenderer.ShapeType shapeType = ShapeRenderer.ShapeType.Line;

    public ShapeActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public void setShapeType(ShapeRenderer.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public ShapeRenderer.ShapeType getShapeType() {
        return shapeType;
    }
}
